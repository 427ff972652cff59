/*
 * Lets the user choose projects for a diary book from a three-level tree that ProjectDao reads by
 * parent id, starting from parent "0". projectLayout shows the children of the current level, and
 * projectGradeLayout holds a breadcrumb row whose first child is the fixed "all" entry that goes
 * back to the top. Tapping a level-3 entry adds it to selectedProjectList, the list passed in by
 * the caller, and adds a removable chip to selectedProjectLayout. OK rebuilds the activity's
 * preLayout_project from that list. Cancel only closes the dialog, so additions and removals
 * already made stay in the list.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.core.DisplayUtil;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Project;
import com.priderex.view.PredicateLayout;

import java.util.List;

public class SelectProjectDialog {
	CreateDiaryBookActivity context;
	
	LinearLayout projectGradeLayout;
	PredicateLayout projectLayout, selectedProjectLayout , diaryProjectLayout;
	TextView txtAllProject;
	public List<Project> selectedProjectList;
	
	ProjectDao projectDao ;
	private Dialog selectProjectDialog;
	
	public SelectProjectDialog(CreateDiaryBookActivity context, List<Project> selectedProjectList) {
		this.context = context;
		// This view belongs to the activity's own layout, not the dialog, so it must already exist
		// when the constructor runs.
		this.diaryProjectLayout = (PredicateLayout) context.findViewById(R.id.preLayout_project);
		this.selectedProjectList = selectedProjectList;
		projectDao = new ProjectDao(context);
		initSelectProjectDialog();
	}
	
	public void showDialog() {
		selectProjectDialog.show();
	}

	/**
	 * 初始化日记关联的项目对话框
	 */
	@SuppressWarnings("deprecation")
	private void initSelectProjectDialog() {
		View view = context.getLayoutInflater().inflate(R.layout.create_diary_book_select_project, null);
		//设置dialog的宽，比window窄一点
		int width = ((MyApp) context.getApplication()).screenWidth - 40;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectProjectDialog = new Dialog(context);
		selectProjectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside does not close the dialog, but the back key still cancels it.
		selectProjectDialog.setCanceledOnTouchOutside(false);
		selectProjectDialog.setCancelable(true);
		Window window = selectProjectDialog.getWindow();
		window.setContentView(view, lp);
		
		selectedProjectLayout = (PredicateLayout) window.findViewById(R.id.layout_selected_project);
		
		projectGradeLayout = (LinearLayout) window.findViewById(R.id.lin_project_grade);
		
		txtAllProject = (TextView) window.findViewById(R.id.txt_all_project);
		txtAllProject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除第一个之外的所有子视图
				for (int i = projectGradeLayout.getChildCount() - 1; i > 0; i--)
					projectGradeLayout.removeViewAt(i);
				showSubProject("0", 1);
			}
		});
		
		projectLayout = (PredicateLayout) window.findViewById(R.id.layout_sub_pro);
		// The top level is filled at creation, so the dialog first opens at the root.
		showSubProject("0", 1);
		
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btnOk = (Button) window.findViewById(R.id.btn_ok);
		
		//取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectProjectDialog.dismiss();
			}
		});
		
		//确定
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectProjectDialog.dismiss();
				// The activity's layout is cleared and rebuilt from every selected project, so
				// removals made in the dialog show up there too.
				diaryProjectLayout.removeAllViews();
				for (Project project : selectedProjectList) {
					diaryProjectLayout.addView(getSelectedTextView(project));
				}
			}
		});
	}
	
	/**
	 * 子项目中textview的显示
	 * @param project
	 * @param grade 子项目的级别
	 * @return
	 */
	private TextView getSubTextView(final Project project, final int grade) {
		TextView txtView = new TextView(context);
		txtView.setTextColor(context.getResources().getColor(R.color.search_by_pro_txt));
		txtView.setBackgroundResource(R.drawable.create_diary_project_bg);
		int paddingLeft = DisplayUtil.dip2px(context, 15);
		int paddingTop = DisplayUtil.dip2px(context, 5);
		txtView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtView.setLayoutParams(params);
		txtView.setText(project.getName());
		//点击进入子项目的下一级
		txtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//项目级数小于3，则加载子项
				if (grade == 1 || grade == 2) {
					showSubProject(project.getId(), grade + 1);
					showCurrentProject(project, grade);
				} else {
					addProject(project);
				}
			}
		});
		
		return txtView;
	}
	
	/**
	 * 进入子项目时，将当前项目显示在标题
	 */
	private void showCurrentProject(final Project project, final int grade) {
		TextView txtView = new TextView(context);
		txtView.setTextColor(context.getResources().getColor(R.color.register_txt));
		if (grade == 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txtView.setCompoundDrawablePadding(DisplayUtil.dip2px(context, 3));
			txtView.setCompoundDrawables(null, null, drawable, null);
		}
		txtView.setPadding(DisplayUtil.dip2px(context, 5), 0, 0, 0);
		txtView.setText(project.getName());
		//点击后删除下一级子视图，并显示其子项目
		if (grade == 1 || grade == 2) {
			txtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the row holds "all", the level-1 name and the level-2 name, index 2 is
					// the level-2 name, so clicking the level-1 name removes it before showing the
					// level-2 choices again.
					if (grade == 1 && projectGradeLayout.getChildCount() > 2) {
						projectGradeLayout.removeViewAt(2);
					}
					showSubProject(project.getId(), grade + 1);
				}
			});
		}
		projectGradeLayout.addView(txtView);
	}
	
	/**
	 * 显示某个项目的子项目
	 * @param parentId
	 * @param grade 显示项目的级别
	 */
	private void showSubProject(String parentId, final int grade) {
		// The area is cleared before it is filled, so a parent with no children leaves it empty.
		projectLayout.removeAllViews();
		List<Project> projectList = projectDao.getProjectsByParent(parentId);
		for (Project project : projectList) {
			View view = getSubTextView(project, grade);
			projectLayout.addView(view);
		}
	}
	
	/**
	 * 显示选中项目(在日记中用到)
	 * @param project
	 * @return
	 */
	private TextView getSelectedTextView(Project project) {
		TextView txtView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtView.setLayoutParams(params);
		txtView.setText(project.getName());
		
		return txtView;
	}
	
	/**
	 * 添加项目
	 * @param project
	 */
	private void addProject(final Project project) {
		for (Project pro : selectedProjectList) {
			// Projects are compared by id. A duplicate only shows a toast and changes nothing.
			if (project.getId().equals(pro.getId())) {
				DisplayUtil.showToast(context, "该项目已添加");
				return;
			}
		}
		selectedProjectList.add(project);
		final View view = LayoutInflater.from(context).inflate(R.layout.create_diary_book_selected_project, null);
		
		TextView txtProjectName = (TextView) view.findViewById(R.id.txt_project_name);
		View delView = view.findViewById(R.id.img_del);
		txtProjectName.setText(project.getName());
		//删除项目
		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedProjectLayout.removeView(view);
				// The same project object added above is removed here, so the chip and the list
				// entry go away together.
				selectedProjectList.remove(project);
			}
		});
		
		selectedProjectLayout.addView(view);
	}
}
