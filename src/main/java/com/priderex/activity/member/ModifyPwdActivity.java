/*
 * Lets the signed-in user change their password. The submit button first runs checkInput and calls
 * submit only if every check passes. checkInput compares a digest of the username and the typed
 * old password with the password stored on Global's user. submit POSTs the old and new passwords
 * with the user's sign behind a progress dialog. On status 0, modifySuccess stores the digest of
 * the new password in the user object and in the "priderex" preferences, then closes the screen.
 */
package com.priderex.activity.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.core.net.AsyncNetRequest.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPwdActivity extends Activity {
	View viewBack;
	EditText etxtOldPwd, etxtNewPwd, etxtNewPwdAgain;
	Button btnSubmit;
	
	private ProgressDialog progressDialog;
	
	private AsyncNetRequest asyncRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_modify_pwd);
		asyncRequest = new AsyncNetRequest(this);
		// Every request from this screen uses POST, set once here before submit can run, so the
		// parameter list from getModifyPwdParams is sent with it.
		asyncRequest.setSubmitType("POST");
		initView();
	}

	private void initView(){
		viewBack = findViewById(R.id.img_back);
		etxtOldPwd = (EditText) findViewById(R.id.etxt_old_pwd);
		etxtNewPwd = (EditText) findViewById(R.id.etxt_new_password);
		etxtNewPwdAgain = (EditText) findViewById(R.id.etxt_new_password_again);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		setListener();
	}
	
	private void setListener(){
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkInput()){//输入是否合法
					submit();//提交数据
				}
			}
		});
	}
	
	/**
	 * 检查输入是否合法
	 * @return 真--合法；假--非法
	 */
	private boolean checkInput(){
		// The checks run in order and only the first failure shows a toast; for example, an empty
		// old password and mismatched new passwords produce only "请输入当前密码". pass stays false
		// unless every branch is skipped.
		boolean pass = false;
		if(etxtOldPwd.getText().toString().trim().equals("")){
			DisplayUtil.showToast(this, "请输入当前密码");
		}else if(etxtNewPwd.getText().toString().trim().equals("")){
			DisplayUtil.showToast(this, "请输入新密码");
		}else if(etxtNewPwdAgain.getText().toString().trim().equals("")){
			DisplayUtil.showToast(this, "请再次输入新密码");
		}else if(!Global.pwdDigest(Global.getUser().getUserName(), etxtOldPwd.getText().toString().trim()).equals(Global.getUser().getPassword())){
			DisplayUtil.showToast(this, "当前密码输入错误");
		}else if(!etxtNewPwd.getText().toString().trim().equals(etxtNewPwdAgain.getText().toString().trim())){
			DisplayUtil.showToast(this, "两次新密码输入不一致");
		}else{
			pass = true;
		}
		return pass;
	}
	
	private void submit(){
		// The dialog cannot be dismissed by touching outside; it is closed in both requestFail and
		// refreshView.
		progressDialog = ProgressDialog.show(this, null, "请稍后...");
		progressDialog.setCanceledOnTouchOutside(false);
		final String url = Urls.HOST + "/index.php?m=appapi&c=index&a=modifyPassword";
		asyncRequest.sendRequest(url, getModifyPwdParams(), new ResponseCallback() {
			// handleResult saves the raw response here and refreshView reads it from this field.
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
				// Status 0 means the change succeeded; any other status shows the server's error
				// message and leaves the screen open for another try.
				if(CreateData.getStatus(result) == 0){
					modifySuccess();
				}else{
					DisplayUtil.showToast(ModifyPwdActivity.this, CreateData.getErrorMsg(result));
				}
			}
		});
	}
	
	private List<NameValuePair> getModifyPwdParams(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", Global.getUser().getUserName()));
		params.add(new BasicNameValuePair("email", Global.getUser().getEmail()));
		// The server gets the trimmed plain-text old and new passwords, while the app itself keeps
		// only digests.
		params.add(new BasicNameValuePair("password", etxtOldPwd.getText().toString().trim()));
		params.add(new BasicNameValuePair("newpassword", etxtNewPwd.getText().toString().trim()));
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		params.add(new BasicNameValuePair("dosubmit", null));
		return params;
	}
	
	private void modifySuccess(){
		DisplayUtil.showToast(this, "修改成功");
		SharedPreferences sp = getSharedPreferences("priderex", MODE_PRIVATE);
		// Updating the stored digest means the next checkInput on this screen compares against the
		// new password; the "password" preference is written with the same value so both stay in
		// step.
		Global.getUser().setPassword(Global.pwdDigest(Global.getUser().getUserName(), etxtNewPwd.getText().toString().trim()));
		// commit writes synchronously, so the preference is saved before finish closes the
		// activity.
		sp.edit().putString("password", Global.getUser().getPassword()).commit();
		finish();
	}
}
