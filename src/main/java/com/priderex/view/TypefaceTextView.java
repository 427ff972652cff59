/*
 * Applies an asset font to a TextView inflated from XML. When the typeface attribute holds any
 * non-empty text, FZLTHJW.TTF is used; otherwise the view uses the file named by the
 * fz_zhenghei_typeface string resource.
 */
package com.priderex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.priderex.activity.R;

/**
 * 字体控件
 */
public class TypefaceTextView extends TextView {
	/**
	 * A view built without attributes keeps the default font.
	 */
	public TypefaceTextView(Context context) {
		super(context);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTyptface(context, attrs);
	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTyptface(context, attrs);
	}

	private void initTyptface(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.TypefaceTextView);
			String typeface = typedArray.getString(R.styleable.TypefaceTextView_typeface);
			if (typeface != null && !typeface.equals("")) {// 判断是否添加控件字体属性，如果没有默认为方正正黑
				setTypeface(TypefaceHandle.getTypeface(context, "FZLTHJW.TTF"));
			} else {
				setTypeface(TypefaceHandle.getTypeface(context,
						context.getString(R.string.fz_zhenghei_typeface)));
			}
			// Recycled only after the attribute has been read, since the TypedArray must not be
			// used after this call.
			typedArray.recycle();
		}
	}

}
