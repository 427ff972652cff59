/*
 * Stand-in for the outside QQ sign-in SDK (Tencent Open API), which cannot be had here.
 * Only the members the app calls.
 */
package com.tencent.tauth;

/**
 * QQ授权的错误
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
	}
}
