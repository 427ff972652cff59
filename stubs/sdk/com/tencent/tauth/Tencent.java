/*
 * Stand-in for the outside QQ sign-in SDK (Tencent Open API), which cannot be had here.
 * login() starts AuthActivity, which stands for the QQ app, for a result (request code 10100);
 * it answers with result code 10101 and the login reply, read back by handleLoginData().
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final int REQUEST_LOGIN = 10100;
	public static final int RESULT_LOGIN = 10101;
	/** 登录结果（JSON字符串）在返回intent中的键 */
	public static final String KEY_RESPONSE = "key_response";

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * 打开QQ授权页，结果回到 activity.onActivityResult(10100, 10101, intent)
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.putExtra("appid", appId);
		intent.putExtra("scope", scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	/**
	 * 把QQ返回的登录结果交给 listener.onComplete，没有结果时 onCancel
	 */
	public void handleLoginData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (response == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "服务器返回数据格式有误!", response));
		}
	}
}
