/*
 * Stand-in for the outside QQ sign-in SDK (Tencent Open API), which cannot be had here.
 * Only the members the app calls.
 */
package com.tencent.tauth;

/**
 * QQ授权结果的回调
 */
public interface IUiListener {
	/** response 是QQ返回的登录结果，JSONObject，最外层有 openid */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
