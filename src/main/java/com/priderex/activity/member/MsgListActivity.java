/*
 * Shows the user's private-message conversations as a list paged ten at a time. loadData fetches
 * page pageNo, and on status 0 handleData appends the rows to msgList, the list the adapter was
 * given. A footer view offers "more" only after a full page. Tapping a row opens ChatActivity for
 * a result, and onActivityResult uses currentItem to update that row in place. On result code 2 it
 * rebuilds the list, adapter and paging from page 1.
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
import com.priderex.adapter.member.MsgListAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.core.net.AsyncNetRequest.ResponseCallback;
import com.priderex.model.PrivateMsg;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的私信
 */
public class MsgListActivity extends Activity {
	View viewBack;
	XListView xlvMsg;
	MsgListAdapter adapter;
	
	private AsyncNetRequest asyncRequest;
	private View footerView;
	private TextView txtMore;
	private LinearLayout loadProgressBar;
	
	/**
	 * Request code for ChatActivity; onActivityResult ignores results carrying any other code.
	 */
	private final int CODE_CONTENT = 10;
	/**
	 * Next page to fetch; it is incremented only after a status-0 response, so a failed page is
	 * requested again with the same number.
	 */
	int pageNo = 1;
	
	/**
	 * Index into msgList of the row last opened, read when ChatActivity returns.
	 */
	private int currentItem;
	
	List<PrivateMsg> msgList = new ArrayList<PrivateMsg>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_dynamic);
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}
	
	private void initView(){
		((TextView)(findViewById(R.id.txt_title))).setText("我的私信");
		viewBack = findViewById(R.id.img_back);
		xlvMsg = (XListView) findViewById(R.id.xlv);
		footerView = getFooterView();
		// The footer is added as a non-selectable row before the adapter is set.
		xlvMsg.addFooterView(footerView, null, false);
		// With pull refresh and pull load both disabled, further pages come only from footer
		// clicks.
		xlvMsg.setPullRefreshEnable(false);
		xlvMsg.setPullLoadEnable(false);
		adapter = new MsgListAdapter(this, xlvMsg);
		adapter.setMsgList(msgList);
		xlvMsg.setAdapter(adapter);
		setListener();
	}
	
	private void setListener(){
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		xlvMsg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDetail(position);
				// List positions run one ahead of msgList, as the position - 1 lookups in
				// turnToDetail show; tapping position 3 opens and records msgList index 2.
				currentItem = position - 1;
			}
		});
		
	}
	
	private void turnToDetail(int position){
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("id", msgList.get(position - 1).getSenderId());
		intent.putExtra("icon", msgList.get(position - 1).getSenderPhotoUrl());
		intent.putExtra("name", msgList.get(position - 1).getSender());
		startActivityForResult(intent, CODE_CONTENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CODE_CONTENT){
			System.out.println("result:" + resultCode);
			switch (resultCode) {
			case 1://最后私信更新
				// Code 1 marks the conversation read and shows the latest message text and time
				// passed back in the "content" and "time" extras.
				msgList.get(currentItem).setCount(0);
				msgList.get(currentItem).setLastContent(data.getStringExtra("content"));
				msgList.get(currentItem).setLastUpdate(data.getStringExtra("time"));
				adapter.notifyDataSetChanged();
				break;
			case 2://强制刷新列表
				// Code 2 starts over with a fresh list and adapter, so the msgList field and the
				// adapter refer to the same new list. The footer is removed and re-added because
				// handleData may have removed it after a short page.
				pageNo = 1;
				msgList = new ArrayList<PrivateMsg>();
				adapter = new MsgListAdapter(this, xlvMsg);
				adapter.setMsgList(msgList);
				//加载更多可能已被去掉, 重新加上
				xlvMsg.removeFooterView(footerView);
				xlvMsg.addFooterView(footerView, null, false);
				xlvMsg.setAdapter(adapter);
				loadData();
				break;
			case 3:
				// Code 3 only clears the unread count of the opened row.
				msgList.get(currentItem).setCount(0);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private View getFooterView(){
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		// The footer starts disabled and is enabled only by a full page in handleData or by
		// requestFail, so clicks cannot start overlapping loads.
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled again while this page loads.
				view.setEnabled(false);
				loadData();
			}
		});
		return view;
	}
	
	private void loadData(){
		// pageSize=10 here matches the size check in handleData.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPrivateMsgList&pageSize=10&sign=" 
				+ Global.getUser().getSign() + "&page=" + pageNo;
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			String result;
			@Override
			public void handleResult(String result) {
				this.result = result;
			}
			@Override
			public void requestFail() {
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				DisplayUtil.showToast(MsgListActivity.this, "加载失败");
			}
			@Override
			public void refreshView() {
				// A non-zero status is handled like a network failure: the footer is re-enabled
				// and a "加载失败" toast is shown.
				if(CreateData.getStatus(result) == 0){
					pageNo ++ ;
					handleData(result);
				}else
					requestFail();
			}
		});
	}
	
	private void handleData(String result){
		List<PrivateMsg> _msgList = CreateData.getPrivateMsgList(result);
		// A page with fewer than 10 items is taken as the last one, so the footer is removed. For
		// example, 7 rows on page 3 ends paging. A page of exactly 10 keeps the footer, and the
		// next click may return 0 rows and remove it then.
		if(_msgList.size() < 10){
			xlvMsg.removeFooterView(footerView);
		}else{
			txtMore.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
			footerView.setEnabled(true);
		}
		msgList.addAll(_msgList);
		adapter.notifyDataSetChanged();
		// The "暂无数据" toast appears only when the whole list is still empty after appending.
		if(msgList.size() == 0)
			DisplayUtil.showToast(this, "暂无数据");
	}
}
