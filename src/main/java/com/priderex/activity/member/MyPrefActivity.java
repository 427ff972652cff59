/*
 * Lists the user's preferential activities ten per page and opens PrefDetailActivity with the
 * tapped item's id. loadData requests page pageNo with the user's sign and square thumbnails 95 dp
 * wide, converted to pixels. refreshView advances pageNo, and on status 0 handleData appends the
 * page to prefList, which the adapter shares, and shows or removes the footer. Clicking the footer
 * loads the next page.
 */
package com.priderex.activity.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.adapter.member.MyPrefAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.core.net.AsyncNetRequest.ResponseCallback;
import com.priderex.model.Preferential;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠活动
 */
public class MyPrefActivity extends Activity {
	View backView;
	XListView xlvPref;
	MyPrefAdapter adapter;
	
	private AsyncNetRequest asyncRequest;
	
	private View footerView;
	private TextView txtMore;
	private LinearLayout loadProgressBar;
	
	//当前页码
	private int pageNo = 1;
	
	//数据源
	List<Preferential> prefList = new ArrayList<Preferential>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_pref_list);
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}
	
	private void initView(){
		backView = findViewById(R.id.img_back);
		xlvPref = (XListView) findViewById(R.id.xlv);
		// Pull gestures are disabled, so the footer is the only way to page.
		xlvPref.setPullRefreshEnable(false);
		xlvPref.setPullLoadEnable(false);
		footerView = getFooterView();
		xlvPref.addFooterView(footerView, null, false);
		adapter = new MyPrefAdapter(this, xlvPref);
		adapter.setPrefList(prefList);
		xlvPref.setAdapter(adapter);
		setListener();
	}
	
	@SuppressLint("InflateParams")
	private View getFooterView(){
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		// The footer stays disabled until handleData receives a full page.
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled during the load so a second click cannot request the same page.
				view.setEnabled(false);
				loadData();
			}
		});
		return view;
	}
	
	private void setListener(){
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		xlvPref.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyPrefActivity.this, PrefDetailActivity.class);
				// Positions run one ahead of prefList, so position 1 opens prefList index 0.
				intent.putExtra("id", prefList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}
	
	private void loadData(){
		// The same pixel size is sent as width and height, requesting square images.
		int picWidth = DisplayUtil.dip2px(this, 95);
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getMyActivities" +
				"&width=" + picWidth + "&height=" + picWidth + "&sign=" + Global.getUser().getSign() +
				"&pageSize=10&page=" + pageNo;
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			String result;
			@Override
			public void handleResult(String result) {
				this.result = result;
			}
			@Override
			public void requestFail() {}
			@Override
			public void refreshView() {
				// pageNo advances on every response before the status check. For example, a
				// non-zero status on page 2 means the next request asks for page 3, and the footer
				// is not re-enabled.
				pageNo++;
				if(CreateData.getStatus(result) == 0)
					handleData(result);
			}
		});
	}
	
	private void handleData(String result){
		List<Preferential> _prefList = CreateData.getMyPreferentialList(result);
		// Fewer than 10 items is taken as the last page and the footer is removed; a full page
		// re-enables it.
		if(_prefList.size() < 10){
			xlvPref.removeFooterView(footerView);
		}else{
			txtMore.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
			footerView.setEnabled(true);
		}
		prefList.addAll(_prefList);
		adapter.notifyDataSetChanged();
		// The toast appears only when no activities have been loaded at all.
		if(prefList.size() == 0)
			DisplayUtil.showToast(this, "暂无数据");
	}
}
