/*
 * Shows a paged, pull-to-refresh grid of diary entries that can be filtered by project, plus a
 * bottom popup listing the signed-in user's own diaries. Paging state (pageNo, searchProId) is
 * shared between reLoadData, onRefresh and loadData, and each successful response advances pageNo.
 * The project filter is a two-level picker: a fixed parent list built in createProject, and
 * children read from ProjectDao when a parent is tapped. The popup is built once in initPopUp and
 * is only shown after loadMyCreatedDiary has fetched the user's list, which in turn runs only when
 * isLogin finds a user.
 */
package com.priderex.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.member.diary.publish.diarybook.CreateDiaryBookActivity;
import com.priderex.adapter.DiaryProjectAdapter;
import com.priderex.adapter.member.MyDiaryAdapter;
import com.priderex.adapter.ProjectAdapter;
import com.priderex.adapter.StaggeredAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Diary;
import com.priderex.model.Project;
import com.priderex.view.MyProgressDialog;
import com.priderex.view.pla.XListView;
import com.priderex.view.pla.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class DiaryBookListActivity extends FragmentActivity implements XListView.IXListViewListener{

	private View viewMember;
	/* 获取我发表的日记 */
	private View showCreateDiaryPopupView;
	private AsyncNetRequest asyncRequest;
	private MyProgressDialog progressDialog;
	/* 按项目查询 */
	private LinearLayout linProject;
	private ListView lvParentProject;
	private ListView lvSubProject;
	private TextView txtSearchByPro;
	
	private static final int IMG_SIZE = 240;
	private ImageFetcher mImageFetcher;
	private PopupWindow createDiaryPopup;
	XListView xlv;
	/**
	 * Set in initView to the most recently created activity, so it can be reached statically from
	 * elsewhere.
	 */
	public static DiaryBookListActivity  instance;
	List<Diary> diaryList;
	List<Project> projectList;
	ProjectDao projectDao;
	ProjectAdapter childrenProjectAdapter;
	DiaryProjectAdapter parentProjectAdapter;
	StaggeredAdapter adapter;
	
	ListView lvMyDiary;
	List<Diary> myDiaryList;
	MyDiaryAdapter myDiaryAdapter;
	/**
	 * 用户日记
	 */
	View createDiaryView;
	View cancelCreateView;
	
	/**
	 * projectNames, projectIds and projectIcnIds are matched by index, so entry i of each
	 * describes the same project; createProject walks projectNames.length, so the other two arrays
	 * must be at least that long.
	 */
	private String[] projectNames = {"眼部" , "鼻部" ,"面部轮廓","面部填充" , 
			"提升祛皱" , "口唇" , "胸部" , "吸脂瘦身","皮肤美容","毛发","牙齿","微整形","女性"};
	private String[] projectIds = {"2" , "3" , "4" ,"264","9" , "5", "6" ,"7", "8", "13","12","10" ,"11"};

	private int[] projectIcnIds= {
			R.drawable.diary_project_icn_eye,
			R.drawable.diary_project_icn_nose,
			R.drawable.diary_project_icn_contour,
			R.drawable.diary_project_icn_filling,
			R.drawable.diary_project_icn_wrinkle,
			R.drawable.diary_project_icn_lip,
			R.drawable.diary_project_icn_chest,
			R.drawable.diary_project_icn_slimming,
			R.drawable.diary_project_icn_skin,
			R.drawable.diary_project_icn_hair,
			R.drawable.diary_project_icn_teeth,
			R.drawable.diary_project_icn_micro,
			R.drawable.diary_project_icn_women};
	/**
	 * Index 0 is the synthetic "全部" entry with no id, and indices 1..13 follow the arrays above,
	 * so a list position maps straight to this list.
	 */
	List<Project> parentProList = new ArrayList<Project>();
	/**
	 * Appended as-is to the end of the list URL in loadData, after the page number.
	 */
	private String searchProId = "";
	/**
	 * Next page to request; reset to 1 by reLoadData and onRefresh and incremented after each
	 * successful load.
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_book_list);
		asyncRequest = new AsyncNetRequest(this);
		
		// initView must come before startLoadMore because it creates xlv and registers this
		// activity as its listener.
		initView();
		xlv.startLoadMore();
		createProject();
	}
	
	
	
	private void initView()
	{
		instance = this;
		viewMember = findViewById(R.id.btn_account);
		showCreateDiaryPopupView = findViewById(R.id.img_create_diary);
		
		txtSearchByPro = (TextView) findViewById(R.id.txt_search_by_pro);
		
		linProject = (LinearLayout)findViewById(R.id.lin_pro);
		lvParentProject = (ListView)findViewById(R.id.lv_parent_project);
		lvSubProject = (ListView)findViewById(R.id.lv_sub_project);
		
		mImageFetcher = new ImageFetcher(this, IMG_SIZE);
		xlv = (XListView) findViewById(R.id.xlv);
        xlv.setPullRefreshEnable(true);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
        adapter = new StaggeredAdapter(this, xlv);
        adapter.setImageFetcher(mImageFetcher);
        xlv.setAdapter(adapter);
		
        initPopUp();
        setListener();
	}
	
	private void setListener()
	{
		viewMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateData.turnToMember(DiaryBookListActivity.this);
			}
		});
		txtSearchByPro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(linProject.getVisibility() == View.VISIBLE)
				{
					linProject.setVisibility(View.GONE);
				}else
				{
					linProject.setVisibility(View.VISIBLE);
				}
				
			}
		});
		lvParentProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is told the selected row so it can mark it, then redrawn.
				parentProjectAdapter.setCurrentPosition(position);
				parentProjectAdapter.notifyDataSetChanged();
				// Row 0 is the "全部" entry: the child list is emptied and the diary list reloaded
				// with no project filter.
				if(position == 0)
				{
					if(projectList != null)
					{
						projectList.clear();
					}
					childrenProjectAdapter.notifyDataSetChanged();
					reLoadData("");
				}else
				{
					showChildProject(position);
				}
				
			}
			
		});
		showCreateDiaryPopupView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// isLogin opens the login screen and returns false when nobody is signed in, so
				// the user's diaries are only fetched for a known user.
				if(isLogin() == true)
				{
					loadMyCreatedDiary();
				}
			}
		});
	}
	
	/**
	 * The "全部" entry is added first so it lands at position 0, which the parent-list click handler
	 * treats as "no filter".
	 */
	private void createProject()
	{
		Project project = new Project();
		project.setName("全部");
		project.setIcnDrawableId(R.drawable.diary_project_icn_all);
		parentProList.add(project);
		for(int i=0;i<projectNames.length;i++)
		{
			Project _project = new Project();
			_project.setId(projectIds[i]);
			_project.setName(projectNames[i]);
			_project.setIcnDrawableId(projectIcnIds[i]);
			parentProList.add(_project);
		}
		parentProjectAdapter = new DiaryProjectAdapter(this);
		parentProjectAdapter.setProjectList(parentProList);
		lvParentProject.setAdapter(parentProjectAdapter);
		
		// Only created here; it gets its data and is attached to lvSubProject later, in
		// showChildProject.
		childrenProjectAdapter = new ProjectAdapter(this, 1);
		
		
	}
	
	
	
	
	
	/**
	 * Reads the children of the tapped parent from ProjectDao, then each child's own children, so
	 * the sub-list holds two levels; the list is replaced on each tap rather than appended.
	 */
	private void showChildProject(int position)
	{
		String superProjectId = parentProList.get(position).getId();
		ProjectDao dao = new ProjectDao(this);
		projectList = dao.getProjectsByParent(superProjectId);
		for(Project project : projectList)
		{
			List<Project> subProjectList = dao.getProjectsByParent(project.getId());
			project.setChildProjects(subProjectList);
		}
		childrenProjectAdapter.setProjectList(projectList);
		lvSubProject.setAdapter(childrenProjectAdapter);
	}
	
	/**
	 * Restarts paging from page 1 with a new filter: clears the grid, hides the project picker and
	 * re-enables load-more, which an earlier short page may have switched off.
	 */
	public void reLoadData(String searchId)
	{
		adapter.clearItem();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		searchProId = searchId;
		linProject.setVisibility(View.INVISIBLE);
		xlv.setPullLoadEnable(true);
		xlv.startLoadMore();
	}
	
	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPostGroups&pageSize=10&width=280&height=360&page="+pageNo+searchProId;	
        asyncRequest.sendRequest(url, null,
				new AsyncNetRequest.ResponseCallback() {

					@Override
					public void handleResult(String result) {
						// Stores the parsed page in diaryList so refreshView can append it.
						diaryList = CreateData.getDiaryList(result);
					}

					@Override
					public void refreshView() {
						xlv.stopRefresh();
				        xlv.stopLoadMore();
				        // pageNo only advances in this success path, so a failed request leaves it
				        // pointing at the same page to retry.
				        pageNo++;
						adapter.addItemLast(diaryList);
						adapter.notifyDataSetChanged();
						// A page with fewer than 10 items is taken as the last one, matching
						// pageSize=10 in the URL; e.g. 10 items on page 1 keep load-more on and
						// move to page 2, while 7 items on page 2 move pageNo to 3 and switch
						// load-more off.
						if(diaryList.size()<10)
						{
							xlv.setPullLoadEnable(false);
						}
					}

					@Override
					public void requestFail() {
						
					}
		});
	}

	 @Override
	    public void onResume() {
	        super.onResume();
	        
	        mImageFetcher.setExitTasksEarly(false);
	      
	    }

	@Override
	public void onRefresh() {
		// A pull-to-refresh keeps the current project filter and only restarts from page 1.
		pageNo = 1;
		adapter.clearItem();
		adapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}
	
	/**
	 * 获取我发表的日记
	 */
	private void loadMyCreatedDiary()
	{
		showLoadDialog(null);
		// Relies on Global.getUser() being non-null, which the only caller guarantees through
		// isLogin.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getAllDiarys&sign="+Global.getUser().getSign();
        asyncRequest.sendRequest(url,null,new AsyncNetRequest.ResponseCallback(){
        	@Override
        	public void handleResult(String result) {
        		myDiaryList = CreateData.getMyDiaryList(result);
        	}
        	@Override
        	public void refreshView() {
        		// The dialog is dismissed on both success and failure so it never stays on screen
        		// after the request ends.
        		progressDialog.dismiss();
        		myDiaryAdapter.setDiaryList(myDiaryList);
        		lvMyDiary.setAdapter(myDiaryAdapter);
        		showPopUp();
        	}
			@Override
			public void requestFail() {
				progressDialog.dismiss();
			}
    	});
	}
	
	
	private void showPopUp()
	{
		// Making the popup focusable lets it take touches and keys while it is open.
		createDiaryPopup.setFocusable(true); 
		createDiaryPopup.update();
		createDiaryPopup.showAtLocation((View) findViewById(R.id.parent_layout), Gravity.BOTTOM, 0, 0);

		// Dims the activity window to half opacity behind the popup; the dismiss listener set in
		// initPopUp restores it to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}
	
	private void initPopUp()
	{
		LayoutInflater mInflate = LayoutInflater.from(this);
		View mView = mInflate.inflate(R.layout.diary_create_popup, null);
		createDiaryPopup = new PopupWindow(mView, WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		createDiaryPopup.setAnimationStyle(R.style.popup_window);
		// 关闭时恢复窗口亮度
		createDiaryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
		lvMyDiary = (ListView) mView.findViewById(R.id.lv_my_diary);
        myDiaryAdapter = new MyDiaryAdapter(this);
        lvMyDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DiaryBookListActivity.this,DiaryBookDetailActivity.class);
				// Uses the position against myDiaryList, which is the same list handed to
				// myDiaryAdapter in loadMyCreatedDiary.
				intent.putExtra("id", myDiaryList.get(position).getId());
				intent.putExtra("uid", myDiaryList.get(position).getUserId());
				intent.putExtra("isAdd", true);
				startActivity(intent);
			}
		});
		
		
		createDiaryView = mView.findViewById(R.id.txt_create);
		cancelCreateView = mView.findViewById(R.id.txt_cancel);
		createDiaryView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiaryBookListActivity.this , CreateDiaryBookActivity.class);
				startActivity(intent);
			}
		});
		cancelCreateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDiaryPopup.dismiss();
			}
		});
	}
	
	
	private boolean isLogin()
	{
		if(Global.getUser() == null)
		{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			return false;
		}else
		{
			return true;
		}
	}
	
	/**
	 * The message is only applied when the dialog is first created; later calls reuse the existing
	 * dialog and just show it.
	 */
	private void showLoadDialog(String msg) {
		if(progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}	
		progressDialog.show();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the activity's default handling of the back
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
