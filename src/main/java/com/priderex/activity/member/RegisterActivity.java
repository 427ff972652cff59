/*
 * Registers a new account, or completes the profile of a QQ sign-in when the launching intent
 * carries a "qqOpenId" extra. onCreate reads that extra, sets up the network helper and the
 * "priderex" preferences, then binds views and wires their listeners. The register button runs
 * checkValid and, only if it passes, register, which posts the form built by getRegisterParams. A
 * reply with status 0 goes to registerSuccess, which stores the user in preferences and in Global
 * and returns RESULT_OK. Any other status shows the server's error text in a dialog.
 */
package com.priderex.activity.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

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

public class RegisterActivity extends Activity {
	
	View viewBack;
	TextView txtTitle;
	RadioGroup radioGroup;
	EditText etxtUserName;
	EditText etxtPassword;
	EditText etxtConfirmPw;
	EditText etxtEmail;
	EditText etxtNickName;
	CheckBox cboxAgree;
	TextView txtProtocol;
	Button btnRegister;
	
	/**
	 * Sent to the server as "modelid"; only the radio group listener changes it, so it stays 10
	 * until the user picks another option.
	 */
	int type = 10; //10/普通用户 12/达人用户
	private MyProgressDialog progressDialog;
	private AsyncNetRequest asyncRequest;
	private SharedPreferences sp;
	/**
	 * Null for an ordinary registration; when set, it changes the title and button text and adds
	 * the QQ fields to the request.
	 */
	String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_register);
		openId = getIntent().getStringExtra("qqOpenId");
		asyncRequest = new AsyncNetRequest(this);
		sp =  getSharedPreferences("priderex", MODE_PRIVATE);
		initView();
	}
	
	private void initView() {

		viewBack = findViewById(R.id.img_back);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		radioGroup = (RadioGroup) findViewById(R.id.rg_type);
		etxtUserName = (EditText) findViewById(R.id.etxt_user_name);
		etxtPassword = (EditText) findViewById(R.id.etxt_password);
		etxtConfirmPw = (EditText) findViewById(R.id.etxt_confirm_password);
		etxtEmail = (EditText) findViewById(R.id.etxt_email);
		etxtNickName = (EditText) findViewById(R.id.etxt_nickname);
		cboxAgree = (CheckBox) findViewById(R.id.checkbox);
		txtProtocol = (TextView) findViewById(R.id.txt_protocol);
		btnRegister = (Button) findViewById(R.id.btn_register);
		
		if(openId != null) {
			txtTitle.setText("完善资料");
			btnRegister.setText("提交");
		}
		
		setListener();
	}
	
	private void setListener() {

		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED tells the caller nothing was registered, as opposed to the
				// RESULT_OK set by registerSuccess.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rbt_member selects the 12 option.
				if(checkedId == R.id.rbt_member) {
					type = 10; //普通用户
				} else {
					type = 12; //达人
				}
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkValid())
					register();
			}
		});
		
		txtProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void register() {
		showLoadDialog(null);
		asyncRequest.setSubmitType("POST");
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=register";
		// The callback keeps the reply in its own field: handleResult stores it and refreshView
		// reads it to choose the outcome. requestFail only closes the dialog, so a network failure
		// leaves the form as it was and shows no message.
		asyncRequest.sendRequest(url, getRegisterParams(), new AsyncNetRequest.ResponseCallback() {
			String result;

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
				// Non-zero statuses pass the whole reply to showErrorMsg, which asks CreateData
				// for the message text.
				if(CreateData.getStatus(result) == 0) { //注册成功
					registerSuccess(result);
				} else {
					showErrorMsg(result);
				}
			}
		});
	}
	
	/**
	 * Every text value is trimmed before sending; the nickname is sent even when empty because
	 * checkValid does not test it.
	 */
	private List<NameValuePair> getRegisterParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", etxtUserName.getText().toString().trim()));
		params.add(new BasicNameValuePair("nickname", etxtNickName.getText().toString().trim()));
		params.add(new BasicNameValuePair("password", etxtPassword.getText().toString().trim()));
		params.add(new BasicNameValuePair("pwdconfirm", etxtConfirmPw.getText().toString().trim()));
		params.add(new BasicNameValuePair("email", etxtEmail.getText().toString().trim()));
		params.add(new BasicNameValuePair("modelid", type + ""));
		// In the QQ case the server also receives "from" set to "qq" and the open id as
		// "connectid".
		if(openId != null) {
			params.add(new BasicNameValuePair("from", "qq"));
			params.add(new BasicNameValuePair("connectid", openId));
		}
		// "dosubmit" is always sent, with a null value.
		params.add(new BasicNameValuePair("dosubmit", null));
		return params;
	}
	
	/**
	 * Checks run in order and only the first failure is toasted. The empty tests use trimmed text
	 * but the match test compares untrimmed text, so "abc " and "abc" pass the empty tests yet
	 * fail as a mismatch.
	 */
	private boolean checkValid() {
		boolean isValid = false;
		if(etxtUserName.getText().toString().trim().equals("")) {
			DisplayUtil.showToast(this, "请输入用户名");
		} else if(etxtPassword.getText().toString().trim().equals("")) {
			DisplayUtil.showToast(this, "请输入密码");
		} else if(etxtConfirmPw.getText().toString().trim().equals("")) {
			DisplayUtil.showToast(this, "请输入确认密码");
		} else if(etxtEmail.getText().toString().trim().equals("")) {
			DisplayUtil.showToast(this, "请输入邮箱");
		} else if(!etxtPassword.getText().toString().equals(etxtConfirmPw.getText().toString())) {
			DisplayUtil.showToast(this, "两次密码不一致, 请重新输入");
		} else if(!cboxAgree.isChecked()) {
			DisplayUtil.showToast(this, "同意用户协议后方可注册");
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	/** 显示加载dialog */
	private void showLoadDialog(String msg) {
		// The dialog is built once and reused on later submits; its message is set only at
		// creation, so a later call with a different msg keeps the first one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	/** 注册成功 */
	private void registerSuccess(String result) {
		User user = CreateData.getUser(result); //获取用户信息
		// If no user can be parsed from a success reply, nothing else happens: the dialog is
		// already closed and the screen stays open.
		if(user != null) {
			saveUser(user);
			Global.setUser(user);
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/** 保存用户信息 */
	private void saveUser(User user) {
		// The stored password is Global.pwdDigest of the returned user name and the trimmed typed
		// password. Each key is committed in its own edit.
		user.setPassword(Global.pwdDigest(user.getUserName(), etxtPassword.getText().toString().trim()));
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
	
	private void showErrorMsg(String result) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(CreateData.getErrorMsg(result));
		// The handler is empty; pressing the button only closes the dialog.
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
		dialog.show();
	}

}
