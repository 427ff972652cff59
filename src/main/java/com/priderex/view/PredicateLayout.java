/*
 * ViewGroup that places children left to right and wraps to a new row when the next child would
 * pass the available width. onMeasure and onLayout walk the children with the same wrapping rule,
 * so children are laid out where the measured size expects them. spacing separates items within a
 * row and also separates rows. Margins count toward each child's footprint, which is why every
 * child's params are turned into MarginLayoutParams.
 */
package com.priderex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子控件从左到右排列，一行放不下时换到下一行
 */
public class PredicateLayout extends ViewGroup {
	private int spacing;// 子控件之间的间隔

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp converted to pixels and rounded: at density 2.0 this is (int)(16.5) = 16.
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = Integer.MAX_VALUE;
		// With an unspecified width there is no limit, so every child stays on one row.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
					- getPaddingRight();
		}
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// Children get the parent's width spec but an unspecified height, so each reports its
			// natural height.
			measureChildWithMargins(child, widthMeasureSpec, 0,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test keeps a child wider than the row on the row it starts, rather than
			// leaving an empty row. Example: maxWidth 300, spacing 16, widths 120 and 150: the
			// second starts at x 136 and 136+150 = 286 fits; a third of width 100 starts at 302
			// and wraps.
			if (x > 0 && x + w > maxWidth) {// 换行
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += w;
			usedWidth = Math.max(usedWidth, x);
			// Spacing is added after usedWidth is recorded, so trailing spacing never widens the
			// layout.
			x += spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows break where onMeasure broke them only if the final bounds match the measured width.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	// 子控件可能带着任何 LayoutParams（LinearLayout、RelativeLayout 的或没有），统一转为 MarginLayoutParams
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for other types makes ViewGroup convert them through
		// generateLayoutParams(p) when the child is added.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			// Copying through the MarginLayoutParams constructor keeps existing margins; other
			// param types get zero margins.
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

}
