/*
 * Shows a hospital's discount activities as a paged list, loaded six at a time for the hospital id
 * passed in the intent. onCreate builds the list and its footer, then loadData fetches page 1.
 * Each response is appended to prefList, and pageNo advances after it is shown. A pull-to-refresh
 * clears the list and starts again from page 1, and tapping the footer loads the next page.
 * requestNo tags every request so that only the latest reply touches the list.
 */
package com.priderex.activity.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.PreferentialAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Preferential;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 *        优惠活动列表
 *
 */
public class PrefActivitiesActivity extends Activity implements XListView.IXListViewListener {
	XListView lvActivities;
	private TextView txtMore;
	private LinearLayout loadProgressBar;
	private View footerView;
	private AsyncNetRequest asyncRequest;

	/**
	 * Page to request next; it is reset to 1 by onRefresh and incremented only after a page has
	 * been shown.
	 */
	private int pageNo = 1;	
	// 最近一次请求的序号，之前请求的回复不再显示
	private int requestNo = 0;
	private List<Preferential> prefList = new ArrayList<Preferential>();
	PreferentialAdapter adapter;
	String hospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_activities);
		
		hospitalId = getIntent().getStringExtra("id");	
		asyncRequest = new AsyncNetRequest(this);		
		initView();		
		loadData();
	}
	
	private void initView() {
		lvActivities = (XListView)findViewById(R.id.lv_activities);
		footerView = getFooterView();
		// Added as not selectable and disabled (see getFooterView) until the first page has
		// arrived.
		lvActivities.addFooterView(footerView, null, false);		
		lvActivities.setRefreshTime();
		lvActivities.setPullRefreshEnable(true);
		lvActivities.setPullLoadEnable(false);
		lvActivities.setXListViewListener(this, 1);	
		adapter = new PreferentialAdapter(this);
		adapter.setPrefList(prefList);
		adapter.setListView(lvActivities); 
		lvActivities.setAdapter(adapter);		
	}

	private void loadData() {
		// The server is asked for pages of 6, which matches the size check in refreshView.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getActivities"
				+ "&width=270&height=280&pageSize=6&page=" + pageNo + "&hid="
				+ hospitalId;		
		// A refresh started while a footer load is pending raises requestNo, so the older callback
		// sees no != requestNo and drops its result.
		final int no = ++requestNo;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {			
			List<Preferential> dataList;
						
			@Override
			public void requestFail() {
				if (no != requestNo)
					return;
				DisplayUtil.showToast(PrefActivitiesActivity.this, "加载失败");
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				lvActivities.stopRefresh();
			}
			
			@Override
			public void handleResult(String resultStr) {
				dataList = CreateData.getPrefList(resultStr);	
			}			
			
			@Override
			public void refreshView() {
				// The stale-reply check runs here and not in handleResult, so an outdated reply
				// can be parsed but never reaches prefList or the views.
				if (no != requestNo)
					return;
				prefList.addAll(dataList);
				adapter.notifyDataSetChanged();
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);			
				// After a refresh, pageNo is 1 again; if the footer was removed by an earlier
				// short page and the footer count is down to one, footerView is put back.
				if (pageNo == 1 && lvActivities.getFooterViewsCount() == 1){
					lvActivities.addFooterView(footerView);
				}
					
				// A short page means there are no more: for example, 4 items returned removes the
				// footer, so no further load can be started.
				if (dataList.size() < 6)
					lvActivities.removeFooterView(footerView);
				
				lvActivities.stopRefresh();
				pageNo++;				
			}

		});
	}
	
	private View getFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView)view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout)view.findViewById(R.id.lin_load);
		view.setEnabled(false);		
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled while loading so repeated taps cannot start overlapping loads; both
				// callbacks enable it again.
				view.setEnabled(false);
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onRefresh(int id) {
		prefList.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
	}

}
