/*
 * Private message conversation with one user, whose id, display name and icon come from the
 * intent. loadData pages the history from newest to older, and each page is inserted at the top of
 * chatList; a pull-to-refresh asks for the next older page. onSend adds a message to the list
 * right away and posts it through send, taking it off again on failure. One AsyncNetRequest is
 * shared by both paths, so each sets its own submit type before sending. finish reports to the
 * caller whether anything was sent and how recently.
 */
package com.priderex.activity.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.ChatAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Chat;
import com.priderex.view.pullrefreshLv.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *        消息聊天界面
 *
 */
public class ChatActivity extends Activity implements XListView.IXListViewListener {
	
	private XListView xlvChat;
	private EditText input;		
	private View footerView;
	private ChatAdapter adapter;
	private AsyncNetRequest asyncRequest;
	
	private int pageNo =1;
	private List<Chat> chatList = new ArrayList<Chat>();
	private String userId;
	
	/**
	 * Net number of messages sent in this visit: a failed send decrements it again, and finish
	 * reads it.
	 */
	private int sentCount = 0; //		发送消息的条数
	/**
	 * Set to the current time after each send; finish turns it into minutes elapsed.
	 */
	private long lastTime = 0;	// 		上一次发送消息的时间
	
	public ChatActivity() {
		// Created in the constructor, so the same instance serves every history load and every
		// send.
		asyncRequest = new AsyncNetRequest(this);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_chat);
		userId = getIntent().getStringExtra("id");	
		initView();		
		loadData();
	}
	
	private void initView() {		
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		txtTitle.setText(getIntent().getStringExtra("name"));
		input = (EditText)findViewById(R.id.edit);		
		xlvChat = (XListView)findViewById(R.id.lv);
		xlvChat.setDividerHeight(0);
		xlvChat.setRefreshTime();
		xlvChat.setPullRefreshEnable(true);
		xlvChat.setPullLoadEnable(false);
		footerView = getFooterView();
		xlvChat.addFooterView(footerView, null, false);
		xlvChat.setXListViewListener(this, 1);		
		// Items are added to chatList before the adapter is notified, so the adapter and the
		// activity share one list.
		adapter = new ChatAdapter(this, 100, 100);
		adapter.setUserIcon(getIntent().getStringExtra("icon"));		
		adapter.setDateList(chatList);			
		xlvChat.setAdapter(adapter);
	}
	
	@SuppressLint("InflateParams")
	private View getFooterView(){			
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);		
		TextView loadingText = (TextView)view.findViewById(R.id.loading_text);
		loadingText.setTextColor(getResources().getColor(R.color.black));	
		
		return view;
	}
	
	public void onSend(View v) {
		String sendContent = input.getText().toString();
		// Empty input sends nothing. The message is shown at once, without waiting for the server,
		// with an empty id and a short local time. A failed send takes it off again.
		if (!sendContent.equals("")) {
			DateFormat f = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
			Chat chat = new Chat("", Global.getUser().getUserId(), userId, sendContent, 
					f.format(new Date(System.currentTimeMillis())));
			// The list entry is added before send is called, so the failure callback can find this
			// same object and remove it.
			chatList.add(chat);
			send(sendContent, chat);
			adapter.notifyDataSetChanged();
			// Scrolls to the last row so the new message is visible.
			xlvChat.setSelection(xlvChat.getCount() - 1);
			input.setText("");
			sentCount++;
			lastTime = System.currentTimeMillis();
		}
	}
		
	private void send(String content, final Chat chat) {				
		// The submit type stays set on the shared request object, which is why loadData sets GET
		// again before it sends.
		asyncRequest.setSubmitType("POST");
		asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=sendPrivateMsg",
				getParams(content), new AsyncNetRequest.ResponseCallback() {
					
			@Override
			public void requestFail() {		
				chatList.remove(chat);
				adapter.notifyDataSetChanged();
				sentCount--;
				DisplayUtil.showToast(ChatActivity.this, "发送失败");
			}		
			
			@Override
			public void handleResult(String result) {
			}						
			
			@Override
			public void refreshView() {										
			}
		});
	}
		
	private List<NameValuePair> getParams(String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", userId));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		// dosubmit is sent with a null value; only its name is given.
		params.add(new BasicNameValuePair("dosubmit", null));
		
		return params;		
	}
	
	private void loadData() {		
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPrivateMsg"
				+ "&width=50&height=50&sign=" + Global.getUser().getSign() + "&page=" + pageNo + "&id=" + userId;		
		asyncRequest.setSubmitType("GET");
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {			
			List<Chat> dataList;
			
			@Override
			public void requestFail() {			
				xlvChat.stopRefresh();
			}
			
			@Override
			public void handleResult(String resultStr) {
				dataList = CreateData.getChatList(resultStr);
			}						
			
			@Override
			public void refreshView() {
				// Older messages go in front of those already shown, keeping the list in time
				// order.
				chatList.addAll(0, dataList);					
				adapter.notifyDataSetChanged();					
				if (pageNo == 1) {
					xlvChat.removeFooterView(footerView);
					// The first page removes the footer and scrolls to the newest message. On
					// later pages, setSelection(dataList.size()) keeps the message that was on top
					// before the insert in view.
					xlvChat.setSelection(xlvChat.getCount() - 1);
				} else
					xlvChat.setSelection(dataList.size());
					
				// Fewer than 5 messages means the oldest page has been reached, so pull-to-refresh
				// is turned off. pageNo is advanced only after a full page, so the next pull asks
				// for the following older page.
				if (dataList.size() < 5)
					xlvChat.setPullRefreshEnable(false);
				else
					pageNo++;
					
				xlvChat.stopRefresh();					
			}
		});
	}

	@Override
	public void onRefresh(int id) {
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
	}
	
	public void onBack(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();		
		// Whole minutes since the last send. For example, a send 90 seconds ago gives 1, and the
		// time extra becomes "1分钟前".
		long time = (System.currentTimeMillis() - lastTime) / 1000 / 60;		
		// Result codes: 1 means a send happened less than an hour ago and carries the last message
		// with a relative time, 0 minutes giving "刚刚". 2 means the last send is an hour old or
		// more, and 3 means nothing was sent.
		if (sentCount > 0) {
			if (time >= 0 && time < 60) {
				// The last entry is the newest message, because history pages are inserted at the
				// front and sends are appended.
				intent.putExtra("content", chatList.get(chatList.size() - 1).getContent());
				intent.putExtra("time", time + "分钟前");
				if (time == 0)
					intent.putExtra("time", "刚刚");
				
				setResult(1, intent);				
			} else {
				setResult(2);
			}			
		} else {
			setResult(3, intent);
		}
		super.finish();
	}
}
