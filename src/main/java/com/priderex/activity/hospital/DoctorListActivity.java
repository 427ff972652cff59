/*
 * Shows a hospital's doctors ten at a time, with paging driven by a "more" footer and reloading
 * driven by pull-to-refresh. Each request carries a sequence number so that only the newest
 * request's response or failure touches the list and footer. A full page of results re-enables the
 * footer, and a short page hides it. Tapping a row sends the chosen Doctor, tagged with the
 * hospital name, to DoctorDetailActivity.
 */
package com.priderex.activity.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.hospital.DoctorAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Doctor;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

public class DoctorListActivity extends Activity implements XListView.IXListViewListener {
	
	String hospitalId;
	private AsyncNetRequest asyncRequest;
	XListView xlvDoctor;
	DoctorAdapter doctorAdapter;
	List<Doctor> doctorList;
	/**
	 * The next page to request. It starts at 1, advances only on a successful response, and
	 * returns to 1 on refresh.
	 */
	int pageNo = 1;
	// 最近一次请求的序号，之前请求的回复不再显示
	int requestNo = 0;
	/**
	 * Used as both the width and the height of doctor photos in the request, so the images are
	 * square.
	 */
	int picWidth;
	String hospitalName;

	private View footerView;
	private TextView txtMore;
	private LinearLayout loadProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_doctor_list);
		hospitalId = getIntent().getStringExtra("id");
		// The name is read from the static HospitalMainActivity instance, so that screen must
		// already exist when this one opens.
		hospitalName = HospitalMainActivity.instance.hospitalName;
		doctorList = new ArrayList<Doctor>();
		asyncRequest = new AsyncNetRequest(this);
		initView();
		picWidth = getPicWidth();
		loadData();
	}

	private void initView() {
		
		xlvDoctor = (XListView) findViewById(R.id.lv_doctor);
		
		// 准备lv底部loading和footerview
		footerView = getFooterView();
		// The footer is added as a non-selectable list item so a row tap never reaches
		// turnToDetail for it.
		xlvDoctor.addFooterView(footerView, null, false);
		xlvDoctor.setRefreshTime();
		xlvDoctor.setPullRefreshEnable(true);
		// Built-in load-more is off; the footer click calls loadData instead.
		xlvDoctor.setPullLoadEnable(false);
		xlvDoctor.setXListViewListener(this, 1);
		
		doctorAdapter = new DoctorAdapter(this);
		doctorAdapter.setDoctorList(doctorList);
		doctorAdapter.setListView(xlvDoctor);
		xlvDoctor.setAdapter(doctorAdapter);
		setListener();
	}

	private int getPicWidth() {
		return DisplayUtil.getImgSize(this, R.drawable.home_hospital_cover, 1);
	}
	
	private void setListener() {
		
		xlvDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDetail(position);
			}
		});
	}
	
	private void turnToDetail(int position) {
		// The clicked position is one ahead of the doctorList index, so position 1 opens
		// doctorList[0].
		Doctor doctor = doctorList.get(position - 1);
		doctor.setHospital(hospitalName);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("doctor", doctor);
		Intent intent = new Intent(this, DoctorDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 加载医生列表
	 */
	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getDoctors&pageSize=10&width="+ picWidth+ "&height=" + picWidth
				+ "&hid=" + hospitalId + "&page=" + pageNo;
		// Each call takes a new sequence number. If a refresh starts while page 2 (request 1) is
		// still pending, requestNo becomes 2 and request 1's callbacks return without acting.
		final int no = ++requestNo;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			List<Doctor> doctors;
			@Override
			public void handleResult(String result) {
				doctors = CreateData.getDoctors(result);
				return;
			}
			@Override
			public void requestFail() {
				// A failure from an older request is ignored so that it cannot reset a footer the
				// newer request is using.
				if (no != requestNo)
					return;
				DisplayUtil.showToast(DoctorListActivity.this, "加载失败");
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				xlvDoctor.stopRefresh();
			}
			@Override
			public void refreshView() {
				if (no != requestNo)
					return;
				// Appends rather than replaces the list; onRefresh clears it first when starting
				// over.
				doctorList.addAll(doctors);
				doctorAdapter.notifyDataSetChanged();
				pageNo++;
				// Fewer than pageSize (10) doctors marks the last page and hides the footer. A
				// full page shows and re-enables the footer for the next request.
				if (doctors.size() < 10) {
					footerView.setVisibility(View.GONE);
				} else {
					footerView.setVisibility(View.VISIBLE);
					txtMore.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.INVISIBLE);
					footerView.setEnabled(true);
				}
				xlvDoctor.stopRefresh();
			}
		});
	}

	// ========================页面footerviews逻辑====================
	/**
	 * 展开更多按钮和加载动画的载体
	 * 
	 * @return
	 */
	private View getFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		
		// Starts disabled so the footer cannot be clicked before the first page arrives.
		view.setEnabled(false);
		// 设置响应监听
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled while the request runs so repeated taps cannot send duplicate page
				// requests; a response or failure enables it again.
				view.setEnabled(false);
				Log.i("==============", "=================");
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onRefresh(int id) {
		// Clears the list and resets to page 1 before loading, so a refresh rebuilds it from the
		// first page.
		doctorList.clear();
		doctorAdapter.notifyDataSetChanged();
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
	}

}
