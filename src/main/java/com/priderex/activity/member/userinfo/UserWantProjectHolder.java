/*
 * Fills a flow layout with one checkbox for each project under parent id 0 from ProjectDao,
 * checking those whose id is in the user's comma-separated want list. The constructor does the
 * whole build, so creating an instance is enough. Each check change posts that single project id
 * to the member edit endpoint. The local selected list is updated when the request is built, and a
 * failed request only shows a toast, leaving the checkbox and the list as changed.
 */
package com.priderex.activity.member.userinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Project;
import com.priderex.view.MyProgressDialog;
import com.priderex.view.PredicateLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserWantProjectHolder {

	// 上下文对象
	Context context;
	// 获取布局的工具
	LayoutInflater infalter;
	// 布局中指定的views
	PredicateLayout predicateLayout;
	// 网络请求
	private AsyncNetRequest asyncRequest;
	// 进度条
	private MyProgressDialog progressDialog;
	// 已选id 
	List<String> selectedIdList = new ArrayList<String>();

	public UserWantProjectHolder(Context context, PredicateLayout predicateLayout) {

		// 上下文对象
		this.context = context;
		// 获取布局的工具
		this.infalter = LayoutInflater.from(context);
		// 布局中指定的views
		this.predicateLayout = predicateLayout;
		
		// 网络请求
		asyncRequest = new AsyncNetRequest(context);
		// Every request from this holder is a POST, so the method is set once here.
		asyncRequest.setSubmitType("POST");

		// 用户心愿的项目id
		String[] selectedIds = Global.getUser().getWant().split(",");
		// An empty want string splits into one empty id, which matches no project.
		for (String strId : selectedIds) {
			selectedIdList.add(strId);
		}

		// 添加所有项目
		addAllProject();
	}

	// 添加全部项目
	public void addAllProject() {

		// 获得全部项目
		List<Project> projectList = new ProjectDao(context)
				.getProjectsByParent("0");

		for (final Project project : projectList) {
			predicateLayout.addView(getProject(project));
		}
	}

	// 项目
	private CheckBox getProject(final Project project) {
		CheckBox checkBox = (CheckBox) infalter.inflate(
				R.layout.member_userinfo_project_checkbox, null);
		checkBox.setText(project.getName());
		// The check state is set before the listener is attached, so pre-checked boxes send no
		// request.
		for (String strId : selectedIdList) {
			if (strId.equals(project.getId())) {
				checkBox.setChecked(true);
				break;
			}
		}

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changeProject(project.getId(), isChecked);
			}

		});
		return checkBox;
	}

	// 修改心愿项目
	//isChecked ? 增加 : 删除
	private void changeProject(String changeId, boolean isChecked) {
		showLoadDialog(null);
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=editMemberInfo";
		asyncRequest.sendRequest(url, getParams(changeId, isChecked),
				new AsyncNetRequest.ResponseCallback() {

					@Override
					public void handleResult(String result) {
					}

					@Override
					public void requestFail() {
						progressDialog.dismiss();
						DisplayUtil.showToast(context, "修改失败, 请重试");
					}

					@Override
					public void refreshView() {
						progressDialog.dismiss();
					}
				});
	}

	// 设置参数
	private List<NameValuePair> getParams(String changeId, boolean isChecked) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		params.add(new BasicNameValuePair("dosubmit", "1"));

		// 更新集合
		if (isChecked)
			selectedIdList.add(changeId);
		else
			selectedIdList.remove(changeId);
		// Only the toggled id is sent, with no add or remove flag; selectedIdList has already been
		// changed before the request goes out.
		params.add(new BasicNameValuePair("want", changeId));

		return params;
	}

	// 显示进度框
	private void showLoadDialog(String msg) {
		// The dialog is created once and reused for every change.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
}
