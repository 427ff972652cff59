/*
 * ImageView that takes the full width it is offered and sets its height from the drawable's aspect
 * ratio.
 */
package com.priderex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 宽度占满，高度按图片宽高比计算的 ImageView
 */
public class HAWImageView extends ImageView {

	public HAWImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// With no drawable, or a zero intrinsic width, no ratio exists, so normal measuring is
		// used; this also avoids dividing by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 1080 and a 400x300 drawable give 1080*300/400 = 810; integer division
		// truncates.
		int height = width * drawable.getIntrinsicHeight()
				/ drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}

}
