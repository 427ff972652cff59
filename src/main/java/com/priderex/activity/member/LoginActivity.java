/*
 * Signs a user in, either with a typed account and password or through QQ, then saves the returned
 * user and closes. A typed login posts the two fields. On success it stores the user in
 * preferences and in Global and tags the device for push with the user id. A QQ login yields an
 * open id, and the server is then asked whether that id is already linked. A linked id logs
 * straight in. An unlinked id switches to a bind panel, which posts the same login request
 * carrying the open id. Register returning OK also closes this screen.
 */
package com.priderex.activity.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.User;
import com.priderex.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	EditText	etxtUserName;
	EditText	etxtPassword;
	Button		btnLogin;
	Button		btnRegister;
	View		viewBack;
	TextView	txtTitle;
	/**
	 * Set by both the login and bind click handlers just before login(), then read by
	 * getLoginParams and saveUser, so each request uses whichever panel was submitted last.
	 */
	String		account;
	String		pw;
	
	private View viewLoginByQQ;
	
	LinearLayout linLogin;
	
	LinearLayout linBindQQ;
	EditText	etxtUserNameByQQ;
	EditText	etxtPwByQQ;
	Button		btnBind;
	Button		btnEditInfo;
	
	private SharedPreferences sp;
	private MyProgressDialog progressDialog;
	
	private AsyncNetRequest asyncRequest;
	
//	tencent API
	private static final String QQ_SCOPE = "all";
	private Tencent mTencent;
	IUiListener listener;
	/**
	 * Null until a QQ login completes; once set it stays set, so every later login request carries
	 * it as the connectid.
	 */
	private String qqOpenId;
	
	String qqRelateStatusResult;
	int qqRelateStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_login);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		asyncRequest = new AsyncNetRequest(this);
		asyncRequest.setSubmitType("POST");
		// Same preferences file as MemberCenterActivity, which clears the "sign" key on logout.
		sp = getSharedPreferences("priderex", MODE_PRIVATE);
		initView();
	}
	
	private void initView(){
		viewBack = findViewById(R.id.img_back);
		txtTitle = (TextView)findViewById(R.id.txt_title);
//		login
		etxtUserName = (EditText)findViewById(R.id.etxt_user_name);
		etxtPassword = (EditText)findViewById(R.id.etxt_password);
		btnLogin = (Button)findViewById(R.id.btn_login);
		btnRegister = (Button)findViewById(R.id.btn_register);
		// Prefills the name written by saveUser on the last successful login; "userName" is not
		// cleared on logout, so it persists.
		etxtUserName.setText(sp.getString("userName", ""));
		
		viewLoginByQQ = findViewById(R.id.img_login_by_qq);
		
		linLogin = (LinearLayout)findViewById(R.id.lin_login);
		
//		qq relate
		linBindQQ = (LinearLayout) findViewById(R.id.lin_qq_bind);
		etxtUserNameByQQ = (EditText) findViewById(R.id.etxt_qq_relate_account);
		etxtPwByQQ = (EditText) findViewById(R.id.etxt_qq_relate_pw);
		btnBind = (Button) findViewById(R.id.btn_bind_account);
		btnEditInfo = (Button) findViewById(R.id.btn_edit_account);
		setListener();
	}
	
	/**
	 * Returns true only when both values are non-empty; callers trim first, so input that is only
	 * whitespace is rejected. The account is checked before the password, so only one toast shows
	 * at a time.
	 */
	private boolean checkInput(String account , String pw){
		boolean isValid = false;
		if(account.equals("")){
			DisplayUtil.showToast(LoginActivity.this, "请输入用户名");
		}else if(pw.equals("")){
			DisplayUtil.showToast(LoginActivity.this, "请输入密码");
		}else{
			isValid = true;
		}
		return isValid;
	}
	
	private void setListener(){
		viewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the bind panel is showing, back returns to the login panel and restores its
				// title instead of closing the activity.
				if(linBindQQ.getVisibility() == View.VISIBLE){
					linBindQQ.setVisibility(View.INVISIBLE);
					linLogin.setVisibility(View.VISIBLE);
					txtTitle.setText("登录");
				}else{
					finish();
				}
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				account = etxtUserName.getText().toString().trim();
				pw = etxtPassword.getText().toString().trim();
				if(checkInput(account , pw)){
					login();
				}
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				turnToRegister(null);
			}
		});
		
		viewLoginByQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doQQLogin();
			}
		});
		
		// Binding reuses login(): it takes account and password from the bind panel, and
		// getLoginParams adds the QQ open id because qqOpenId is set by then.
		btnBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				account = etxtUserNameByQQ.getText().toString().trim();
				pw = etxtPwByQQ.getText().toString().trim();
				if(checkInput(account , pw)){
					login();
				}
			}
		});
		
		btnEditInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the QQ open id so registration can attach it; the plain register button
				// passes null instead.
				turnToRegister(qqOpenId);
			}
		});
	}
	
	private void login(){
		showLoadDialog("正在登录");
		asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=login", getLoginParams(), new AsyncNetRequest.ResponseCallback() {
			
			private String result;
			
			@Override
			public void handleResult(String result) {
				this.result = result;
			}

			@Override
			public void requestFail() {
				progressDialog.dismiss();
			}

			@Override
			public void refreshView() {
				progressDialog.dismiss();
				// A status of 0 means success for this endpoint; on any other value the server's
				// error message is shown in a dialog.
				if(CreateData.getStatus(result) == 0){
					loginSuccess(result);
				}else{
					showErrorMsg(result);
				}
			}
		});
	}
	
	private List<NameValuePair> getLoginParams(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", account));
		params.add(new BasicNameValuePair("password", pw));
		// For example, once QQ returns an id, the body becomes username, password, from=qq,
		// connectid=<id>, dosubmit=1; without it only username, password and dosubmit are sent.
		if(qqOpenId != null){
			params.add(new BasicNameValuePair("from", "qq"));
			params.add(new BasicNameValuePair("connectid", qqOpenId));
		}
		params.add(new BasicNameValuePair("dosubmit", "1"));
		return params;
	}
	
	/**
	 * Result OK and finish happen even when no user can be parsed from the result; in that case
	 * nothing is saved or tagged.
	 */
	private void loginSuccess(String result){
		DisplayUtil.showToast(LoginActivity.this, "登录成功");
		User user = CreateData.getUser(result);
		if(user != null){
			saveUser(user);
			Global.setUser(user);
			setTag(user.getUserId());
		}
		setResult(RESULT_OK);
		finish();
	}
	
	private void setTag(String tag){
		List<String> tags = new ArrayList<String>();
		tags.add(tag);
		PushManager.setTags(getApplicationContext(), tags);
	}
	
	private void saveUser(User user){
		// Replaces the user's password with a digest of user name and the last typed pw before
		// anything is stored, so the plain password is not what goes into preferences.
		user.setPassword(Global.pwdDigest(user.getUserName(), pw));
		sp.edit().putString("userId", user.getUserId()).commit();
		sp.edit().putString("userName", user.getUserName()).commit();
		sp.edit().putString("nickname", user.getNickName()).commit();
		sp.edit().putString("password", user.getPassword()).commit();
		sp.edit().putString("sign", user.getSign()).commit();
		sp.edit().putString("photoUrl", user.getPhotoUrl()).commit();
		sp.edit().putInt("beautyHeart", user.getBeautyHeart()).commit();
		sp.edit().putString("date", user.getLastDate()).commit();
		sp.edit().putString("email", user.getEmail()).commit();
		sp.edit().putInt("type", user.getType()).commit();
		sp.edit().putInt("authStatus", user.getStatus()).commit();
	}
	
	private void showErrorMsg(String result){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(CreateData.getErrorMsg(result));
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();
	}
	
	/**
	 * The dialog is built once and its message is set only then; later calls reuse it with the
	 * first message. So the null passed by loadQQRelatedStatus is shown only if the QQ path ran
	 * first.
	 */
	private void showLoadDialog(String msg){
		if(progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	private void turnToRegister(String openId){
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		intent.putExtra("qqOpenId", openId);
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 2 matches turnToRegister; a completed registration closes the login screen
        // too.
        if (requestCode == 2 && resultCode == RESULT_OK){
        	finish();
        }else if(requestCode == 10100 && resultCode == 10101){
        	// result of the QQ login screen
        	mTencent.handleLoginData(intent, listener);
        }
    }
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	private void doQQLogin(){
		// The anonymous subclass keeps the inherited onComplete, which extracts the open id. It
		// only replaces the error toast text with the SDK error itself.
		listener = new BaseUiListener(){
			@Override
			protected void doComplete(JSONObject values) {
				Log.i("MY_SUCCESS", "=*==========" + values.toString());
			}
			
			@Override
			public void onError(UiError e) {
				Log.i("MY_ERROR", "=*==========" + e.toString());
				DisplayUtil.showToast(LoginActivity.this, e.toString());
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		mTencent.login(LoginActivity.this, QQ_SCOPE, listener);
	}

	private class BaseUiListener implements IUiListener {
		
		@Override
		public void onComplete(Object response) {
			// An open id that is null or empty ends the flow here, with no server lookup and no
			// dialog.
			qqOpenId = CreateData.getQQOpenId(response.toString());
			if(qqOpenId != null && !qqOpenId.equals("")){
				loadQQRelatedStatus("implements listener");
			}
		}
		
		protected void doComplete(JSONObject values) {
			Log.i("SUCCESS", "=>==========" + values.toString());
			
		}

		@Override
		public void onError(UiError e) {
			DisplayUtil.showToast(LoginActivity.this, "QQ登录失败");
			Log.i("ERROR", "=>==========" + e.toString());
		}

		@Override
		public void onCancel() {
			
		}
	}
	
	private void loadQQRelatedStatus(String msg){
		showLoadDialog(null);
		// The open id travels in the query string and the body is null, although the request
		// object is set to POST.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=qq_login&connectid=" + qqOpenId;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			
			@Override
			public void handleResult(String result) {
				qqRelateStatusResult = result;
				qqRelateStatus = CreateData.getStatus(result);
			}
			
			@Override
			public void requestFail() {
				progressDialog.dismiss();
			}
			
			@Override
			public void refreshView() {
				progressDialog.dismiss();
				handleQQRelatedStatus();
			}
		});
	}
	
	private void handleQQRelatedStatus(){
		// This endpoint uses 1 for an already linked QQ id, which logs straight in with that
		// result. It uses 0 for unlinked, which opens the bind panel; any other status changes
		// nothing.
		if(CreateData.getStatus(qqRelateStatusResult) == 1){
			loginSuccess(qqRelateStatusResult);
		}else if(CreateData.getStatus(qqRelateStatusResult) == 0){
			showRelatePage();
		}
	}
	
	private void showRelatePage(){
		txtTitle.setText("关联账号");
		// INVISIBLE rather than GONE keeps the login panel's layout space while the bind panel is
		// shown.
		linLogin.setVisibility(View.INVISIBLE);
		linBindQQ.setVisibility(View.VISIBLE);
	}
	
}
