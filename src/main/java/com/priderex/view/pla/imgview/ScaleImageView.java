/*
 * ImageView sized from a width and height supplied by its caller rather than from its drawable, so
 * it can take its final height before the image loads.
 */
package com.priderex.view.pla.imgview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按 setImageWidth/setImageHeight 给出的宽高比显示的 ImageView，宽高为 0 时不占高度
 */
public class ScaleImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		imageWidth = width;
		// requestLayout makes the new ratio take effect on the next measure pass.
		requestLayout();
	}

	public void setImageHeight(int height) {
		imageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (imageWidth <= 0 || imageHeight <= 0) {
			setMeasuredDimension(width, 0);
		} else {
			// Example: width 540 with a 600x800 image gives 540*800/600 = 720.
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		}
	}

}
