/*
 * ListView that measures tall enough to show every row at once, for use inside a scrolling
 * container.
 */
package com.priderex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView，一次显示全部行
 */
public class ListViewInScrl extends ListView {

	public ListViewInScrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限，测量出全部行的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by two because a MeasureSpec keeps its top two bits for the
		// mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
