/*
 * Shows a single diary entry with its replies, and lets a logged-in user follow it, message its
 * author, or reply to it or to one of its comments. onCreate binds the views, then loadData
 * fetches the entry; the callback stores the parsed Post and renderView puts the entry in a list
 * header above the reply list. One AsyncNetRequest and one progress dialog are shared by every
 * request. A successful reply reloads the whole entry.
 */
package com.priderex.activity.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.adapter.PostReplyAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Post;
import com.priderex.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryDetailActivity extends Activity {
	
	private View viewBack;
	private ListView lvReply;
	private View addAttentionView;
	private View lin_send_msg; // 发消息
	
	/**
	 * True until the first renderView call has added the header view and created the adapter.
	 */
	boolean isFirst = true;
	private DiaryContentView contentView;
	PostReplyAdapter adapter;
	
	private View replyLayout;
	private EditText input;
	/**
	 * Comment id that the next reply answers; null means the reply goes to the entry itself.
	 */
	private String reply_id;
	
	private MyProgressDialog progressDialog;
	private AsyncNetRequest asyncRequest;
	
	String diaryId;
	
	private Post post;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_detail);
		// Entry id from the launching intent's "id" extra, used in every request URL.
		diaryId = getIntent().getStringExtra("id");
		
		initView();
		loadData();
	}

	private void initView() {
		viewBack = findViewById(R.id.img_back);
		lvReply = (ListView) findViewById(R.id.lv_reply);
		addAttentionView = findViewById(R.id.lin_add_attention);
		lin_send_msg = findViewById(R.id.lin_send_msg);
		
		initReplyLayout();
		
		setListener();
	}
	
	/**
	 * 设置点击监听
	 */
	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		addAttentionView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isLogin()) {
					addAttention();
				}
			}
		});
		
		lin_send_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//发送消息
				if(post != null && isLogin()) {
					Intent it = new Intent(DiaryDetailActivity.this,ChatActivity.class);
					it.putExtra("id",post.getUserId());
					it.putExtra("icon",post.getPhotoUrl());
					it.putExtra("name",post.getUserName());
					startActivity(it);
				}
			}
		});
	}

	/**
	 * 验证是否已登录，未登录则跳转到登录界面
	 */
	private boolean isLogin() {
		boolean isLogin = true;
		if(Global.getUser() == null) {
			Intent it = new Intent(this,LoginActivity.class);
			startActivity(it);
			isLogin = false;
		}
		return isLogin;
	}

	private void loadData() {
		showLoadDialog(null);
		// Created here and reused by addAttention and send, so loadData must run before either of
		// them.
		asyncRequest = new AsyncNetRequest(this);
		
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getDetailPost&id=" + diaryId + "&width=400";
		asyncRequest.sendRequest(url,null,new AsyncNetRequest.ResponseCallback() {
			public void requestFail() {
				progressDialog.dismiss();
			}
			public void refreshView() {
				progressDialog.dismiss();
				// The handler stores the parsed post and refreshView renders it, so rendering
				// relies on handleResult running first.
				renderView();
			}
			public void handleResult(String response) {
				post = CreateData.getPost(response,0);
			}
		});
	}
	
	/**
	 * Follows the entry (type 4 with the entry id) and reports the outcome in a toast; status 0
	 * counts as success.
	 */
	private void addAttention() {
		showLoadDialog(null);
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=addLiked&sign=" + Global.getUser().getSign() 
				+ "&id=" + diaryId + "&type=4";
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			// Holds the raw response between handleResult and refreshView.
			String result;
			public void requestFail() {
				progressDialog.dismiss();
				DisplayUtil.showToast(DiaryDetailActivity.this,"关注失败");
			}
			public void refreshView() {
				progressDialog.dismiss();
				if(CreateData.getStatus(result) == 0) {
					DisplayUtil.showToast(DiaryDetailActivity.this,"关注成功");
				}
				else{
					DisplayUtil.showToast(DiaryDetailActivity.this,CreateData.getErrorMsg(result));
				}
			}
			public void handleResult(String response) {
				result = response;
			}
		});
	}
	
	/**
	 * 点击“我来回答”   或    回复
	 * 
	 */
	public void onShowReplyLayout(View view) {
		if(isLogin()) {
			if(view.getId() == R.id.btn_reply_post) {
				reply_id = null;
			}
			else{
				reply_id = view.getTag().toString();
			}
			replyLayout.setVisibility(View.VISIBLE);
			input.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);       
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
	
	/**
	 * 
	 * 点击发送
	 * 
	 */
	public void onSend(View sendView) {
		String content = input.getText().toString();
		// Only the exact empty string is skipped, so whitespace-only text is still sent.
		if(!content.equals("")){
			send(reply_id,content);
		}
	}
	
	/**
	 * 
	 * 发送回复
	 * 
	 */
	private void send(String reply_id,String content) {
		showLoadDialog("正在提交");
		
		// Switches the shared request object to POST, since the comment body travels as form
		// parameters.
		asyncRequest.setSubmitType("POST");
		asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=addPostComment", getParams(reply_id,content),new AsyncNetRequest.ResponseCallback() {
			private String result;
			public void requestFail() {
				progressDialog.dismiss();
			}
			public void refreshView() {
				progressDialog.dismiss();
				try {
					JSONObject jsonObj = new JSONObject(result);
					if(jsonObj.getInt("status") == 0) {
						input.setText("");
						replyLayout.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);       
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						//刷新界面
						loadData();
					}
					else{
						DisplayUtil.showToast(DiaryDetailActivity.this,CreateData.getErrorMsg(result));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DisplayUtil.showToast(DiaryDetailActivity.this,"回复失败");
				}
			}
			public void handleResult(String response) {
				result = response;
			}
		});
	}
	
	/**
	 * Creates the dialog once and reuses it; a null message, as loadData passes, is simply set on
	 * it.
	 */
	private void showLoadDialog(String msg) {
		if(progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	private void renderView() {
		if(isFirst){
			contentView = new DiaryContentView(this);
			// The header is added before setAdapter, as ListView requires on older Android
			// versions; passing false keeps it from being selectable.
			lvReply.addHeaderView(contentView.initView(post), null, false);
			adapter = new PostReplyAdapter(this);
			isFirst = false;
		}
		else{
			// Later loads refresh the existing header instead of adding a second one.
			contentView.refreshView(post);
		}
		adapter.setReplyList(post.getReplyList());
		lvReply.setAdapter(adapter);
	}
	
	private List<NameValuePair> getParams(String reply_id,String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null id posts a top-level reply to the entry.
		params.add(new BasicNameValuePair("id",reply_id));
		// For entry id "57" this gives "community-57-1".
		params.add(new BasicNameValuePair("commentid","community-"+diaryId+"-1"));
		params.add(new BasicNameValuePair("content",content));
		params.add(new BasicNameValuePair("anonymous","0"));
		params.add(new BasicNameValuePair("sign",Global.getUser().getSign()));
		params.add(new BasicNameValuePair("dosubmit",null));
		return params;
	}
	
	/**
	 * 初始化回复界面
	 * 
	 */
	public void initReplyLayout() {
		replyLayout = findViewById(R.id.reply_layout);
		input = (EditText) findViewById(R.id.input);
	}
	
	/** 监听返回按键 */ 
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back only closes an open reply box; otherwise the key goes through normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && replyLayout.getVisibility() == View.VISIBLE) {
        	replyLayout.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
	
}
