/*
 * Runs one HTTP request per call on a new thread and reports back through a ResponseCallback. The
 * body of a 200 response goes to handleResult on the worker thread; then refreshView, or
 * requestFail for any other status, a null body or an exception, runs through a Handler on the
 * thread that called sendRequest, which therefore needs a Looper.
 */
package com.priderex.core.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AsyncNetRequest {
	private Context context;
	private final int REQUEST_SUCCESS = 0x000000;
	private final int REQUEST_FAIL = 0x000001;
	/**
	 * Only the exact string "POST" sends a POST; any other value sends a GET.
	 */
	private String submitType = "GET";

	public AsyncNetRequest(Context context) {
		this.context = context;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	/**
	 * params go into a UTF-8 form body for POST only; a GET ignores them, so its query must
	 * already be in url.
	 */
	@SuppressLint("HandlerLeak")
	public void sendRequest(final String url,
			final List<NameValuePair> params, final ResponseCallback callBack) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case REQUEST_SUCCESS:
					callBack.refreshView();
					break;
				case REQUEST_FAIL:
					callBack.requestFail();
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse;
					if (submitType.equals("POST")) {
						HttpPost httpPost = new HttpPost(url);
						if (params != null) {
							HttpEntity entity = new UrlEncodedFormEntity(
									params, HTTP.UTF_8);
							httpPost.setEntity(entity);
						}
						httpResponse = httpClient.execute(httpPost);
					} else {
						HttpGet httpGet = new HttpGet(url);
						httpResponse = httpClient.execute(httpGet);
					}
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						// context serves only as the log tag.
						Log.i(context.getClass().getName() + "Result", result);
						if (result != null) {
							// handleResult finishes on the worker thread before refreshView is
							// queued, so refreshView sees its work done.
							callBack.handleResult(result);
							handler.sendEmptyMessage(REQUEST_SUCCESS);
						} else {
							handler.sendEmptyMessage(REQUEST_FAIL);
						}
					} else {
						String statusCode = String.valueOf(httpResponse
								.getStatusLine().getStatusCode());
						Log.i(context.getClass().getName(), statusCode);
						handler.sendEmptyMessage(REQUEST_FAIL);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(REQUEST_FAIL);
					e.printStackTrace();
				} finally {
					// Each request has its own client, so its connections are closed when it ends.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	public interface ResponseCallback {
		public void handleResult(String result);

		public void refreshView();

		public void requestFail();
	}
}
