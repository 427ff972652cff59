/*
 * Stand-in for the outside QQ sign-in SDK (Tencent Open API), which cannot be had here.
 * This page stands for the QQ app's authorisation screen: 授权 answers result code 10101 with
 * the login reply {"ret":0,"openid":...,"access_token":...,"expires_in":...} in the extra
 * Tencent.KEY_RESPONSE; 取消 answers RESULT_CANCELED.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends Activity {
	public EditText etxtOpenId;
	public Button btnAuth;
	public Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		TextView txtTitle = new TextView(this);
		txtTitle.setText("QQ授权登录（应用 " + getIntent().getStringExtra("appid") + "）");
		etxtOpenId = new EditText(this);
		etxtOpenId.setHint("openid");
		etxtOpenId.setText("qq_openid_1");
		btnAuth = new Button(this);
		btnAuth.setText("授权");
		btnCancel = new Button(this);
		btnCancel.setText("取消");
		layout.addView(txtTitle);
		layout.addView(etxtOpenId);
		layout.addView(btnAuth);
		layout.addView(btnCancel);
		setContentView(layout);

		btnAuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize(etxtOpenId.getText().toString().trim());
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void authorize(String openId) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", "token_" + openId);
			response.put("expires_in", 7776000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any openid, even an empty one, gets ret 0 and a token made from it, with no check at
		// all. A real QQ sign-in authenticates the account before it replies.
		setResult(Tencent.RESULT_LOGIN, new Intent().putExtra(Tencent.KEY_RESPONSE, response.toString()));
		finish();
	}
}
