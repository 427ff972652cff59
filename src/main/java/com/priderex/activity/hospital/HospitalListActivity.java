/*
 * Shows a paged list of hospitals fetched from the server, ten per page, and opens a hospital's
 * detail screen on tap. The list can be filtered by a recommended/latest tab and, optionally, by a
 * project id. Every filter change goes through reLoadData, which resets paging and view state
 * before loadData builds the request URL from pageNo, latest and searchProId. Each request takes a
 * sequence number so only the newest response updates the list, and a footer row serves both as a
 * progress indicator and as the load-next-page button. Project filters come from ProjectDao: a
 * top-level list with an added "全部" entry, and an expandable list of sub-projects.
 */
package com.priderex.activity.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.HospitalAdapter;
import com.priderex.adapter.ProInHosExpandAdapter;
import com.priderex.adapter.ProInHospitalAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Hospital;
import com.priderex.model.Project;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

public class HospitalListActivity extends Activity implements
		XListView.IXListViewListener {
	AsyncNetRequest asyncRequest;
	RadioGroup radioGroup;
	// radioGroup状态,0是推荐医院，1是最新
	private int latest = 0;
	LinearLayout linProject;
	TextView txtSearchByPro;
	ExpandableListView elvChildProject;
	ListView lvParentProject;
	/**
	 * Second-level projects under the chosen top-level project, each carrying its own children;
	 * the list is shared by reference with childProAdapter, so it is changed in place and then the
	 * adapter is notified.
	 */
	List<Project> childProjectList = new ArrayList<Project>();
	ProInHosExpandAdapter childProAdapter;

	XListView lvHospital;
	private View footerView;
	private TextView txtMore;
	private LinearLayout loadProgressBar;

	/**
	 * Page to request next; reset to 1 by every reload and refresh, and advanced only after a page
	 * arrives.
	 */
	int pageNo = 1;
	// 最近一次请求的序号，之前请求的回复不再显示
	int requestNo = 0;
	/**
	 * Shared by reference with hospitalAdapter; it is always cleared and filled in place, followed
	 * by notifyDataSetChanged.
	 */
	List<Hospital> hospitalList = new ArrayList<Hospital>();
	// 指定项目id和全部一级项目的额外处理
	String searchProId = "";
	HospitalAdapter hospitalAdapter;

	private View viewMember;
	List<Project> parentProList;
	ProInHospitalAdapter parentProjectAdapter;
	ProjectDao projectDao;
	int picWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list);
		asyncRequest = new AsyncNetRequest(this);
		// The image width is computed before loadData because loadData sends it as both the width
		// and the height.
		picWidth = getPicWidth();
		initView();
		// initView must run first, because the request callbacks touch views that initView looks
		// up.
		loadData();
		// createProject needs lvParentProject from initView; its data comes from the local
		// ProjectDao, not from the network.
		createProject();
	}

	private void initView() {
		viewMember = findViewById(R.id.btn_account);
		radioGroup = (RadioGroup) findViewById(R.id.rg_hospital);
		txtSearchByPro = (TextView) findViewById(R.id.txt_search_by_pro);
		linProject = (LinearLayout) findViewById(R.id.lin_pro);
		lvParentProject = (ListView) findViewById(R.id.lv_parent_project);
		lvParentProject.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		elvChildProject = (ExpandableListView) findViewById(R.id.elv_child_project);
		childProAdapter = new ProInHosExpandAdapter(this);
		childProAdapter.setProjectList(childProjectList);
		elvChildProject.setAdapter(childProAdapter);
		lvHospital = (XListView) findViewById(R.id.lv_hospital);
		footerView = getFooterView();
		// The footer is added as non-selectable, so tapping it fires its own click listener rather
		// than the list's item listener.
		lvHospital.addFooterView(footerView, null, false);
		hospitalAdapter = new HospitalAdapter(this);
		hospitalAdapter.setHospitalList(hospitalList);
		hospitalAdapter.setListView(lvHospital);
		lvHospital.setAdapter(hospitalAdapter);
		lvHospital.setRefreshTime();
		lvHospital.setPullRefreshEnable(true);
		// Pull-up loading is off; further pages load only through the footer, so onLoadMore does
		// nothing here.
		lvHospital.setPullLoadEnable(false);
		lvHospital.setXListViewListener(this, 1);
		setListener();
	}
	
	private int getPicWidth() {
		return DisplayUtil.getImgSize(this, R.drawable.home_hospital_cover, 1);
	}

	private void setListener() {
		viewMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateData.turnToMember(HospitalListActivity.this);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchTab(checkedId);
			}
		});
		txtSearchByPro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the project filter panel; reLoadData also hides it once a filter is
				// applied.
				if (linProject.getVisibility() == View.VISIBLE) {
					linProject.setVisibility(View.GONE);
				} else
					linProject.setVisibility(View.VISIBLE);
			}
		});
		lvParentProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the "全部" entry that createProject inserted, so choosing it clears
				// the project filter and the sub-project list.
				parentProjectAdapter.setCurrentPosition(position);
				if (position == 0) {
					reLoadData("");
				} else {
					childProjectList.clear();
					// Each second-level project gets its own children loaded so the expandable
					// list can show a third level; the list is rebuilt from scratch on every pick.
					for (Project project : projectDao.getProjectsByParent(parentProList.get(position).getId())) {
						project.setChildProjects(projectDao.getProjectsByParent(project.getId()));
						childProjectList.add(project);
					}
					childProAdapter.notifyDataSetChanged();
					// This local shadows the field of the same name; reLoadData copies it into the
					// field.
					String searchProId = "&itemid="
							+ parentProList.get(position).getId();
					reLoadData(searchProId);
				}
			}
		});
		elvChildProject
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// groupPosition indexes childProjectList and childPosition indexes that
						// group's own child list; returning false leaves default click handling to
						// the ExpandableListView.
						String searchProId = "&itemid="
								+ childProjectList.get(groupPosition)
										.getChildProjects().get(childPosition)
										.getId();
						reLoadData(searchProId);
						return false;
					}
				});
		lvHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDetail(position);
			}
		});
	}

	private void turnToDetail(int position) {
		// Positions count one row placed before the data, so position 1 maps to hospitalList index
		// 0.
		Hospital hospital = hospitalList.get(position - 1);
		Intent intent = new Intent(this, HospitalMainActivity.class);
		intent.putExtra("id", hospital.getId());
		intent.putExtra("name", hospital.getName());
		intent.putExtra("imgUrl", hospital.getImgUrl());
		intent.putExtra("type", hospital.getType());
		startActivity(intent);
	}

	/**
	 * 切换推荐和最新
	 * 
	 * @param checkedId
	 */
	private void switchTab(int checkedId) {
		// Any id other than the recommended button selects the latest list; the current project
		// filter is kept.
		if (checkedId == R.id.rbtn_find_hospital) {
			latest = 0;
		} else
			latest = 1;
		reLoadData(searchProId);
	}

	/**
	 * 重新加载数据，设置基本标识，清空list
	 * 
	 * @param searchProInfo
	 */
	private void reLoadData(String searchProInfo) {
		// 如果为全部一级项目，则清空子项目
		if (searchProInfo.equals("")) {
			childProjectList.clear();
			childProAdapter.notifyDataSetChanged();
		}
		// The list is emptied at once, so entries from the previous filter never stay on screen
		// while the new first page loads.
		hospitalList.clear();
		hospitalAdapter.notifyDataSetChanged();
		pageNo = 1;
		searchProId = searchProInfo;
		linProject.setVisibility(View.GONE);
		// The footer shows a spinner and is disabled while the request runs, so it cannot trigger
		// a second load.
		footerView.setVisibility(View.VISIBLE);
		txtMore.setVisibility(View.GONE);
		loadProgressBar.setVisibility(View.VISIBLE);
		footerView.setEnabled(false);
		loadData();
	}

	private void createProject() {
		projectDao = new ProjectDao(this);
		// Parent id "0" selects the top-level projects; a synthetic "全部" entry with no id is then
		// put at index 0.
		parentProList = projectDao.getProjectsByParent("0");
		Project project = new Project();
		project.setName("全部");
		parentProList.add(0, project);
		parentProjectAdapter = new ProInHospitalAdapter(this);
		parentProjectAdapter.setProjectList(parentProList);
		lvParentProject.setAdapter(parentProjectAdapter);
	}

	private void loadData() {
		// With pageNo 2, latest 1 and a filter of "&itemid=5", the URL ends in
		// "&page=2&latest=1&itemid=5"; with no filter, nothing follows latest.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getHospitals"
				+ "&pageSize="
				+ 10
				+ "&width="
				+ picWidth
				+ "&height="
				+ picWidth
				+ "&page="
				+ pageNo
				+ "&latest="
				+ latest
				+ searchProId;
		Log.i("hospitalUrl", url);
		// Each call takes a new number that the callbacks compare with requestNo; if request 1
		// answers after request 2 was sent, its response is dropped.
		final int no = ++requestNo;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			List<Hospital> hospitals;

			@Override
			public void handleResult(String result) {
				// Only parses here; the list is kept in the callback for refreshView, which relies
				// on handleResult having run for this response.
				hospitals = CreateData.getHospitalList(result);
			}

			@Override
			public void requestFail() {
				if (no != requestNo)
					return;
				DisplayUtil.showToast(HospitalListActivity.this, "加载失败");
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				lvHospital.stopRefresh();
			}

			@Override
			public void refreshView() {
				if (no != requestNo)
					return;
				// Clearing here rather than in onRefresh keeps the old rows visible during a
				// pull-to-refresh until the new first page arrives.
				if (pageNo == 1) {
					hospitalList.clear();
				}
				if (hospitals.size() > 0) {
					hospitalList.addAll(hospitals);
				}
				pageNo++;
				hospitalAdapter.notifyDataSetChanged();
				// A page shorter than the page size of 10 is taken as the last one: 7 results hide
				// the footer, while 10 show the load-more text again.
				if (hospitals.size() < 10) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
					txtMore.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.INVISIBLE);
					footerView.setEnabled(true);
				}
				lvHospital.stopRefresh();
			}
		});
	}

	private View getFooterView() {
		// 加载下一页的脚部view
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		// The footer starts disabled until the first page succeeds, so a tap before then does
		// nothing.
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabling before the request prevents overlapping page loads from repeated taps;
				// refreshView or requestFail enables it again.
				view.setEnabled(false);
				// 加载下一页的数据
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onRefresh(int id) {
		// Only the page number is reset; the visible list is replaced once the response reaches
		// refreshView.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and super is skipped, so Activity's default Back
		// handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
