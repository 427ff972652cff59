/*
 * Two-column GridView that adds pull-to-refresh at the top and automatic load-more at the bottom
 * without extra header or footer views. The pull state lives in mPull and the two flags, and
 * updatePadding turns them into top and bottom padding that dispatchDraw fills with hint text.
 * Touch handling grows mPull while the grid is at its top and starts a refresh on release past
 * mHeaderHeight; onScroll starts loading once the last item is visible during a scroll. The owner
 * must call stopRefresh and stopLoadMore when its work ends, or the padding stays open and no new
 * request starts.
 */
package com.priderex.view.pla;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 日记瀑布流：两列的 GridView，
 * 在顶部下拉超过 mHeaderHeight 松开时刷新，滚动到最后一行时加载更多。
 * 提示文字画在上、下内边距中。
 */
public class XListView extends GridView implements AbsListView.OnScrollListener {
	private static final float OFFSET_RADIO = 1.8f;// 手指移动距离与下拉距离之比

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private int mScrollState = SCROLL_STATE_IDLE;

	private float mLastY = -1;
	private int mPull = 0;// 下拉的距离
	private int mHeaderHeight;
	private Paint mPaint;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 50 dp in pixels, rounded; at density 3.0 this is (int)(150.5) = 150.
		mHeaderHeight = (int) (50 * density + 0.5f);
		setNumColumns(2);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The grid listens to its own scrolling so onScroll can trigger loading.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 开始加载更多：显示“正在加载...”并回调 onLoadMore() */
	public void startLoadMore() {
		mPullLoading = true;
		updatePadding();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mPull = 0;
		updatePadding();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		updatePadding();
	}

	// 上内边距露出下拉的部分，下内边距在加载时显示提示
	private void updatePadding() {
		// While refreshing, the top padding stays at mHeaderHeight; otherwise it follows the
		// finger through mPull.
		int top = mPullRefreshing ? mHeaderHeight : mPull;
		setPadding(getPaddingLeft(), top, getPaddingRight(),
				mPullLoading ? mHeaderHeight : 0);
	}

	private boolean isAtTop() {
		// The grid counts as at the top only if the first row is not scrolled under the padding;
		// an empty grid is always at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE can arrive without a DOWN seen here, so the first one only sets the reference
			// point and gives a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once mPull is above 0 the gesture stays a pull even when the finger moves back up,
			// until mPull shrinks to 0.
			if (mEnablePullRefresh && !mPullRefreshing
					&& (mPull > 0 || (deltaY > 0 && isAtTop()))) {
				if (mPull == 0) {
					cancelSuperTouch(ev);// 下拉时列表不再处理这次触摸（点击、长按）
				}
				// Finger travel is divided by 1.8 and floored at 0: 90 px down adds 50 to mPull.
				mPull = Math.max(0, mPull + (int) (deltaY / OFFSET_RADIO));
				updatePadding();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPull > 0) {
				// Only a pull beyond mHeaderHeight starts a refresh; a shorter pull just springs
				// back.
				if (mPull > mHeaderHeight) {
					mPullRefreshing = true;
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// mPull is cleared even when a refresh starts, because updatePadding uses
				// mHeaderHeight while mPullRefreshing is set.
				mPull = 0;
				updatePadding();
				cancelSuperTouch(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelSuperTouch(MotionEvent ev) {
		// The grid receives a copy marked ACTION_CANCEL, so it drops its pressed state and any
		// pending click; the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = getWidth() / 2;
		if (getPaddingTop() > 0) {
			String hint = mPullRefreshing ? "正在刷新..."
					: (mPull > mHeaderHeight ? "松开刷新" : "下拉刷新");
			// Centres the text in the top padding: with padding 150 and text size 42 the baseline
			// is 75 + 21 = 96.
			canvas.drawText(hint, x, getPaddingTop() / 2 + mPaint.getTextSize() / 2, mPaint);
		}
		if (mPullLoading) {
			canvas.drawText("正在加载...", x, getHeight() - mHeaderHeight / 2
					+ mPaint.getTextSize() / 2, mPaint);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	// 用户滚动到最后一行时加载更多
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The non-idle check keeps a grid that fits on one screen from loading on its first
		// layout; mPullLoading blocks repeat calls until stopLoadMore.
		if (mScrollState != SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
				&& totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

}
