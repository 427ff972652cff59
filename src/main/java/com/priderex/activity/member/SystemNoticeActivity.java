/*
 * Shows the signed-in user's system notices as a paged list that grows when the user pulls to load
 * more. onCreate builds the list with pull-to-refresh off and load-more on, then fetches page 1;
 * onLoadMore fetches the next page. Each reply with status 0 advances pageNo and is appended to
 * systemNoticeList. The adapter shares that list, so notifyDataSetChanged redraws it.
 */
package com.priderex.activity.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.member.SystemNoticeAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.SystemNotice;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：系统通知Activity 
 *
 */
public class SystemNoticeActivity extends Activity implements XListView.IXListViewListener{
	
	View viewBack;
	XListView xlvSystemNotice;
	SystemNoticeAdapter adapter;
	
	/**
	 * Page to request next; it rises only after a reply with status 0, so a failed page is
	 * requested again on the next load.
	 */
	private int pageNo = 1;
	private AsyncNetRequest asyncRequest;
	private List<SystemNotice> systemNoticeList = new ArrayList<SystemNotice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_dynamic);
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.txt_title)).setText("系统通知");
		viewBack = findViewById(R.id.img_back);
		xlvSystemNotice = (XListView)findViewById(R.id.xlv);
		
		xlvSystemNotice.setPullRefreshEnable(false);
		xlvSystemNotice.setPullLoadEnable(true);
		xlvSystemNotice.setXListViewListener(this, 1);
		
		xlvSystemNotice.setDividerHeight(0); //去掉间隔
		xlvSystemNotice.setDivider(null);
		
		adapter = new SystemNoticeAdapter(this);
		adapter.setSystemNoticeList(systemNoticeList);
		xlvSystemNotice.setAdapter(adapter);
		
		setListener();
	}
	
	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		xlvSystemNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	private void loadData() {
		// Needs Global.getUser() to be set, since its sign goes into the query; the page size is
		// fixed at 10.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getSystemMessage&sign=" + 
						Global.getUser().getSign() + "&pageSize=10&page=" + pageNo;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			String result;
			@Override
			public void handleResult(String result) {
				this.result = result;
			}

			@Override
			public void requestFail() { }

			@Override
			public void refreshView() {
				if(CreateData.getStatus(result) != 0)
					return;
				pageNo++;
				handleData(result);
			}
		});
	}
	
	private void handleData(String result) {
		List<SystemNotice> list = CreateData.getSystemNotice(result);
		// A page with fewer than 10 items is taken as the last one and load-more is turned off; 7
		// items ends paging, while exactly 10 keeps it on even if nothing follows.
		if(list.size() < 10) {
			xlvSystemNotice.setPullLoadEnable(false);
		}
		systemNoticeList.addAll(list);
		adapter.notifyDataSetChanged();
		// The toast appears only when no notices have been loaded at all.
		if(systemNoticeList.size() == 0)
			DisplayUtil.showToast(this, "暂无数据");
	}

	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		loadData();
	}

}
