/*
 * Stand-in for the outside Baidu push SDK, which cannot be had here.
 * There is no push service: setting and removing tags are only logged.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void setTags(Context context, List<String> tags) {
		Log.i(TAG, "setTags " + tags);
	}

	public static void delTags(Context context, List<String> tags) {
		Log.i(TAG, "delTags " + tags);
	}
}
