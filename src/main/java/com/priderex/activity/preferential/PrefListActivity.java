/*
 * Shows a paged list of activities fetched from the server, under an ad header and above a
 * tappable "more" footer. onCreate sets up the views and requests page 1. Each request builds its
 * URL from pageNo and parses the response in handleResult; refreshView then merges the rows into
 * prefList, which the adapter displays, updates the footer and advances pageNo. Pull-to-refresh
 * resets pageNo to 1 and a footer tap requests the next page, so all loading goes through loadData
 * and the shared pageNo. The footer stays disabled while a request is pending.
 */
package com.priderex.activity.preferential;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.PreferentialAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Preferential;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 * 
 */
public class PrefListActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Created once in onCreate and reused for every page request.
	 */
	private AsyncNetRequest asyncRequest;

	PreferentialAdapter adapter;
	/**
	 * Next page to request. It starts at 1, advances only in refreshView after a successful load,
	 * and onRefresh resets it to 1; a failed request leaves it unchanged, so the next tap retries
	 * the same page.
	 */
	private int pageNo = 1;
	
	/**
	 * This is handed to the adapter in initView. Page 1 replaces its contents and each later page's
	 * results are appended here before notifyDataSetChanged.
	 */
	private List<Preferential> prefList = new ArrayList<Preferential>();

	XListView xlvPref;

	private View viewMember;
	
	private View footerView;
    private TextView txtMore;
    private LinearLayout loadProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_list);

		asyncRequest = new AsyncNetRequest(PrefListActivity.this);

		initView();
		
		loadData();
	}

	private void initView() {
		((TextView) findViewById(R.id.txt_title)).setText("活动");
		viewMember = findViewById(R.id.btn_account);
		
		xlvPref = (XListView) findViewById(R.id.lv);
		footerView = getFooterView();
		// Added with selectable false so the list does not treat it as an item; taps reach its own
		// click listener instead.
		xlvPref.addFooterView(footerView,null,false);

		PrefAdViewHolder adViewHolder = new PrefAdViewHolder(this);
		xlvPref.addHeaderView(adViewHolder.initView());// 广告
		xlvPref.setDivider(getResources().getDrawable(
				R.drawable.hospital_post_divider));
		xlvPref.setDividerHeight(0);
		xlvPref.setRefreshTime();
		xlvPref.setPullRefreshEnable(true);
		// Pull-up loading is off, so further pages come only from the footer tap and onLoadMore
		// has nothing to do.
		xlvPref.setPullLoadEnable(false);
		xlvPref.setXListViewListener(this, 1);

		adapter = new PreferentialAdapter(this);
		adapter.setPrefList(prefList);
		adapter.setListView(xlvPref);
		xlvPref.setAdapter(adapter);

		setListener();
	}
	
	
	private void setListener() {
		viewMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateData.turnToMember(PrefListActivity.this);
			}
		});
		
		
	}

	private void loadData() {

		// Asks for 10 rows of the current page; for example, after the first successful load
		// pageNo is 2 and the URL ends in page=2.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getActivities&width=270&height=280&checked=1&pageSize=10&page="
				+ pageNo;

		Log.i("url", "url===" + url);
		asyncRequest.sendRequest(url, null,
				new AsyncNetRequest.ResponseCallback() {

					List<Preferential> dataList;

					@Override
					public void handleResult(final String result) {
						// Only parses here; refreshView reads dataList afterwards, so it relies on
						// handleResult having run first on the same callback.
						dataList = CreateData.getPrefList(result);
					}
					@Override
					public void requestFail() {
						// Restores the footer to its tappable state and ends any pull-refresh
						// animation without touching the list.
						txtMore.setVisibility(View.VISIBLE);
						loadProgressBar.setVisibility(View.INVISIBLE);
						footerView.setEnabled(true);
						xlvPref.stopRefresh();
					}
					@Override
					public void refreshView() {
						// pageNo is 1 for the first load and after a pull-refresh, so the old rows
						// are dropped only in those cases.
						if (pageNo == 1)
							prefList.clear();
						prefList.addAll(dataList);
						adapter.notifyDataSetChanged();
					
						txtMore.setVisibility(View.VISIBLE);
						loadProgressBar.setVisibility(View.INVISIBLE);
						footerView.setEnabled(true);
						
						// On page 1 with a single footer attached, footerView is attached again,
						// so a refresh brings back the more button that a short page had removed.
						if (pageNo == 1 && xlvPref.getFooterViewsCount() == 1)
							xlvPref.addFooterView(footerView);

						// A page with fewer than 6 rows is taken as the last one: with 4 rows
						// returned, the footer is removed and no more pages can be requested.
						if (dataList.size() < 6)
							xlvPref.removeFooterView(footerView);

						/** 刷新完毕 */
						xlvPref.stopRefresh();

						// Advances even after a refresh, so the next footer tap asks for page 2.
						pageNo++;
					}
				});
	}
	
	/**
	 * 最底部“更多”部分
	 */
	private View getFooterView() {
	    View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
	    txtMore = (TextView) view.findViewById(R.id.txt_more);
	    loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
	    // Starts disabled so it cannot be tapped before the first page has arrived.
	    view.setEnabled(false);
	    
	    view.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // Swaps the more text for the progress row until refreshView or requestFail swaps
	            // them back.
	            txtMore.setVisibility(View.GONE);
	            loadProgressBar.setVisibility(View.VISIBLE);
	            // Disabled while a page loads so repeated taps can't send duplicate requests.
	            // refreshView or requestFail enables it again.
	            view.setEnabled(false);
	            
	            loadData();
	        }
	    });

	    return view;
	}

	@Override
	public void onRefresh(int id) {
		// Only resets the page; refreshView clears the old rows once the new page 1 arrives.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int id) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is reported as unhandled without calling super, so Activity's own back handling
	    // does not run from this method.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        return false;
	    }else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
