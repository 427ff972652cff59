/*
 * Shows one post with its replies and lets a signed-in user reply, follow the post or open a chat
 * with its author. onCreate reads the post id from the intent, binds views and calls loadData to
 * fetch the post. The first result adds a PostContentView as the list header, later results
 * refresh that header, and every result installs a new reply adapter. Replying and following reuse
 * the AsyncNetRequest that loadData creates, and a successful reply calls loadData again. Actions
 * that need an account go through isLogin, which opens the login screen instead.
 */
package com.priderex.activity.post;

import android.app.Activity;
import android.content.Context;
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

public class PostDetailActivity extends Activity {

	/**
	 * Post id from the "id" intent extra; used in the detail URL, the follow URL and the reply's
	 * commentid.
	 */
	String postId;
	private Post post;

	private View viewMember;
	private View lin_send_msg;

	View viewBack;
	PostContentView contentView;
	private View addAttentionView;

	/**
	 * True until the first detail load succeeds; decides between creating the list header and
	 * refreshing the existing one.
	 */
	private boolean isFirstLoad = true;
	private AsyncNetRequest asyncRequest;
	ListView lvReply;
	private MyProgressDialog progressDialog;

	private View replyLayout;

	/**
	 * Target of the next reply: null when replying to the post itself, otherwise the tag of the
	 * tapped reply button.
	 */
	private String reply_id;

	private EditText input;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		postId = getIntent().getStringExtra("id");
		// initReplyLayout runs before loadData so replyLayout and input exist before any callback
		// or key event reads them.
		initReplyLayout();
		initView();
		loadData();
	}

	private void initView() {
		viewMember = findViewById(R.id.btn_account);
		viewBack = findViewById(R.id.img_back);
		lvReply = (ListView) findViewById(R.id.lv_reply);
		addAttentionView = findViewById(R.id.lin_add_attention);
		lin_send_msg = findViewById(R.id.lin_send_msg);

		setListener();
	}

	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateData.turnToMember(PostDetailActivity.this);
			}
		});

		addAttentionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isLogin()) {
					addAttention();
				}
				

			}
		});
		lin_send_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Chat needs the loaded post for the author's id, photo and name, so taps before
				// the first load does nothing.
				if (post != null && isLogin()) {
					Intent intent = new Intent(PostDetailActivity.this,
							ChatActivity.class);
					intent.putExtra("id", post.getUserId());
					intent.putExtra("icon", post.getPhotoUrl());
					intent.putExtra("name", post.getUserName());
					startActivity(intent);
				}
				

			}
		});
	}
	/**
	 * With no signed-in user this starts LoginActivity and returns false, so the caller skips its
	 * action; the user must tap again after signing in.
	 */
	private boolean isLogin(){
		if(Global.getUser() == null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return false;
		}else{
			return true;
		}
	}
	private void loadData() {
		showLoadDialog(null);
		// Each load creates a new AsyncNetRequest and keeps it in the field, and send and
		// addAttention reuse that field, so both rely on loadData having run.
		asyncRequest = new AsyncNetRequest(this);
		asyncRequest.setSubmitType("GET");
		String urlStr = Urls.HOST + "/index.php?m=appapi&c=index&a=getDetailPost&id=" + postId
				+ "&width=400";
		asyncRequest.sendRequest(urlStr, null,
				new AsyncNetRequest.ResponseCallback() {

					@Override
					public void requestFail() {
						progressDialog.dismiss();
					}

					@Override
					public void refreshView() {
						// post is assigned in handleResult and read here to build the header and
						// the reply adapter.
						progressDialog.dismiss();
						if (isFirstLoad) {
							isFirstLoad = false;

							renderView();

						} else {
							contentView.refreshView(post);
						}
						
						initViewContent();
					}

					@Override
					public void handleResult(String result) {
						post = CreateData.getPost(result, 1);
					}
				});

	}



	private void renderView() {
		contentView = new PostContentView(this);
		// The header is added once, as a non-selectable row above the reply rows.
		lvReply.addHeaderView(contentView.initView(post), null, false);
		
	}
	/**
	 * A fresh adapter is set on every load, so after a reply is posted the list is rebuilt from
	 * the reloaded post's reply list.
	 */
	private void initViewContent(){
		PostReplyAdapter adapter = new PostReplyAdapter(this);
		
		adapter.setReplyList(post.getReplyList());
		adapter.setListView(lvReply);
		lvReply.setAdapter(adapter);
	}
	/**
	 * Handles taps from the post's own reply button and from each reply's button; the view id
	 * tells them apart, and any other button must carry the reply id as its tag. After the login
	 * check it shows the reply bar, focuses the input and asks for the soft keyboard.
	 */
	public void onShowReplyLayout(View view) {
		if (isLogin()) {
			if (view.getId() == R.id.btn_reply_post) {
				reply_id = null;
			} else {
				reply_id = view.getTag().toString();
			}
			replyLayout.setVisibility(View.VISIBLE);
			input.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
		}

	}


	/**
	 * 发送回复内容
	 * 
	 * @param view
	 */
	public void onSend(View view) {
		String content = input.getText().toString();
		// Empty input sends nothing; whitespace-only text is still sent.
		if (!content.equals("")) {
			send(reply_id, content);
		}
		
	}

	/**
	 * 
	 * @param id
	 *            回复人的id
	 * @param content
	 *            内容
	 */
	private void send(String id, String content) {
		showLoadDialog("正在提交");
		asyncRequest.setSubmitType("POST");
		asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=addPostComment", getParams(id, content),
				new AsyncNetRequest.ResponseCallback() {

					private String result;
	
					@Override
					public void requestFail() {
						progressDialog.dismiss();
						
					}
	
					@Override
					public void refreshView() {
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							// Status 0 means the reply was accepted: the input is cleared, the bar
							// and keyboard are hidden and the post is reloaded to show the new
							// reply. Any other status shows the server's error message, and
							// unparseable JSON shows a generic failure toast.
							if (status == 0) {
								input.setText("");
								replyLayout.setVisibility(View.GONE);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
								loadData();
							} else {
								DisplayUtil.showToast(PostDetailActivity.this, CreateData.getErrorMsg(result));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DisplayUtil.showToast(PostDetailActivity.this, "回复失败");
						}
						
	
					}
	
					@Override
					public void handleResult(String result) {
						this.result = result;
	
					}
				});
		
	}
	
	private void addAttention(){
		showLoadDialog(null);
		// The follow request carries the user's sign, the post id and type 4 in the URL.
		String urlStr=Urls.HOST + "/index.php?m=appapi&c=index&a=addLiked&sign=" + Global.getUser().getSign()
				+ "&id=" + postId+"&type=4";
		asyncRequest.sendRequest(urlStr, null,
				new AsyncNetRequest.ResponseCallback() {
					String result;

					@Override
					public void requestFail() {
						progressDialog.dismiss();
						DisplayUtil.showToast(PostDetailActivity.this, "关注失败");
					}

					@Override
					public void refreshView() {
						progressDialog.dismiss();
						int status = CreateData.getStatus(result);
						// Status 0 shows the success toast; any other status shows the server's
						// error message.
						if(status==0)
						{
							DisplayUtil.showToast(PostDetailActivity.this, "关注成功");
						}
						else
						{
							DisplayUtil.showToast(PostDetailActivity.this, CreateData.getErrorMsg(result));
						}
						
					}

					@Override
					public void handleResult(String result) {
						this.result = result;

					}
				});
	}

	private void showLoadDialog(String loadText) {
		// The dialog is created once and reused for every request; loads pass a null message.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(loadText);
		progressDialog.show();
	}

	private List<NameValuePair> getParams(String id, String content) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id));
		// Ties the reply to this post, e.g. post id 57 gives "community-57-1".
		list.add(new BasicNameValuePair("commentid", "community-" + postId
				+ "-1"));
		list.add(new BasicNameValuePair("content", content));
		list.add(new BasicNameValuePair("anonymous", "0"));
		// getParams and addAttention read Global.getUser() without a null check, so they are only
		// reached after isLogin has passed.
		list.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		list.add(new BasicNameValuePair("dosubmit", null));
		return list;
	}


	/**
	 * 回复
	 */
	public void initReplyLayout() {
		replyLayout = findViewById(R.id.reply_layout);
		input = (EditText) findViewById(R.id.input);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Back while the reply bar is open closes the bar and consumes the event instead of
		// leaving the activity; every other key, and back with the bar hidden, goes to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& replyLayout.getVisibility() == View.VISIBLE) {
			replyLayout.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}
