/*
 * Holds a Context, an image size and an early-exit flag for image tasks; setExitTasksEarly only
 * records the flag.
 */
package com.priderex.view.pla.util;

import android.content.Context;

/**
 * 瀑布流图片参数：图片尺寸和是否提前结束任务（图片实际由 Global.imgLoader 加载）
 */
public class ImageFetcher {
	private Context mContext;
	private int mImageSize;
	private boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

}
