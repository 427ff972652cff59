/*
 * Image callback that shows the loaded bitmap on its ImageView, and makes the view visible, only
 * when the message's "name" equals the tag last set; with no tag nothing is shown.
 */
package com.priderex.core.net;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片加载完成后显示到ImageView上，只显示与tag对应的图片
 */
public class CallbackImpl implements AsyncImgLoader.ImageCallback {
	private ImageView imageView;
	private String tag;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Message msg) {
		// The latest setTag wins, so a result for an earlier request is dropped.
		if (tag != null && tag.equals(msg.getData().getString("name"))) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap((Bitmap) msg.obj);
		}
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}
}
