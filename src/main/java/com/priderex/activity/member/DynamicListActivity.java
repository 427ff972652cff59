/*
 * Lists the logged-in user's activity feed in pages of 10 from the getDynamic endpoint. Neither
 * pull-to-refresh nor pull-to-load is used. Further pages come only from tapping the footer, which
 * calls loadData for pageNo. A reply with status 0 advances pageNo and is appended through
 * handleData. Tapping a row opens the hospital, diary or post it refers to.
 */
package com.priderex.activity.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryDetailActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.adapter.member.DynamicAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Dynamic;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 *        我的动态列表
 *
 */
public class DynamicListActivity extends Activity {
	DynamicAdapter adapter;
	XListView xlvDynamic;
	View viewBack;
	private TextView txtMore;
	private LinearLayout loadProgressBar;
	private View footerView;
	private AsyncNetRequest asyncRequest;
	
	/**
	 * Next page to fetch; it advances only when a reply has status 0.
	 */
	private int pageNo = 1;
	private List<Dynamic> dynamicList = new ArrayList<Dynamic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_dynamic);
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}
	
	private void initView() {
		viewBack = findViewById(R.id.img_back);
		xlvDynamic = (XListView)findViewById(R.id.xlv);
		// Both pull gestures are off, so the footer is the only way to load more.
		xlvDynamic.setPullRefreshEnable(false);
		xlvDynamic.setPullLoadEnable(false);		
		footerView = getFooterView();
		// The footer starts disabled (see getFooterView), so it cannot be tapped before the first
		// reply.
		xlvDynamic.addFooterView(footerView, null, false);
		adapter = new DynamicAdapter(this, xlvDynamic);
		adapter.setDynamicList(dynamicList);			
		xlvDynamic.setAdapter(adapter);	
		setListener();
	}
	
	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		xlvDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				turnToDetail(position);
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private View getFooterView(){			
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView)view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout)view.findViewById(R.id.lin_load);
		view.setEnabled(false);		
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled while loading to prevent a second concurrent request; requestFail or
				// handleData enables it again.
				view.setEnabled(false);
				loadData();
			}
		});	
		
		return view;
	}
	
	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getDynamic"
				+ "&sign=" + Global.getUser().getSign()
				+ "&pageSize=10&page=" + pageNo;		
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {						
			// handleResult stores the raw reply here, and refreshView reads it afterwards.
			String result;

			@Override
			public void requestFail() {
				// The footer offers the same page again.
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				DisplayUtil.showToast(DynamicListActivity.this, "加载失败");
			}			
			
			@Override
			public void refreshView() {
				// Only a status 0 response advances pageNo and is added to the list. Any other
				// status fails like the request.
				if (CreateData.getStatus(result) == 0) {
					pageNo++;
					handleData(result);
				} else
					requestFail();
			}
			
			@Override
			public void handleResult(String resultStr) {
				result = resultStr;
			}
		});
	}
	
	private void turnToDetail(int position) {	
		// position is one ahead of the list index, so the row at position 1 maps to
		// dynamicList.get(0).
		Dynamic dynamic = dynamicList.get(position -1);
		Intent intent = new Intent();	
		// Type 1 opens a hospital, 6 a diary and 5 a post. Each receives the source id as "id".
		// Any other type has no page to open, so the tap does nothing.
		if (dynamic.getType() == 1)
			intent.setClass(this, HospitalMainActivity.class);
		else if (dynamic.getType() == 6)
			intent.setClass(this, DiaryDetailActivity.class);
		else if (dynamic.getType() == 5)
			intent.setClass(this, PostDetailActivity.class);		
		else
			return;
		
		intent.putExtra("id", dynamic.getSourceId());	
		startActivity(intent);
	}
	
	private void handleData(String result) {
		List<Dynamic> _dynamicList = CreateData.getDynamicList(result);
		// A page shorter than 10 is the last one, so the footer is removed. For example, 7 items
		// remove it, while exactly 10 keep it, and a later empty page then removes it.
		if (_dynamicList.size() < 10)
			xlvDynamic.removeFooterView(footerView);
		else {
			txtMore.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
			footerView.setEnabled(true);									
		}			
		dynamicList.addAll(_dynamicList);			
		adapter.notifyDataSetChanged();
		// The toast shows only when the list is still empty after the first pages, not when a
		// later page is merely short.
		if (dynamicList.size() == 0)
			DisplayUtil.showToast(this, "暂无数据");
	}
	
}
