/*
 * ListView with a pull-down header for refreshing and a pull-up footer for loading more, both
 * built in code. The header's visible size is the height of mHeaderContainer and the footer's
 * stretch is the bottom margin of mFooterContent, so these layout params hold the pull state that
 * onTouchEvent reads and changes on each move. On release, a header pulled past mHeaderHeight
 * calls onRefresh and stays open until stopRefresh; a footer pulled past mPullLoadDelta calls
 * onLoadMore. Both callbacks pass back the id given to setXListViewListener, so one listener can
 * serve several lists.
 */
package com.priderex.view.pullrefreshLv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的 ListView。
 * 总是带一个自己的头部行（下拉刷新），所以数据的位置是 position - 1；
 * setAdapter 时再加一个自己的脚部行（上拉加载，未开启时高度为 0）。
 */
public class XListView extends ListView {
	private static final float OFFSET_RADIO = 1.8f;// 手指移动距离与头/脚部拉伸距离之比

	private IXListViewListener mListener;
	/**
	 * Passed unchanged to every listener callback.
	 */
	private int mId;
	/**
	 * -1 means no reference Y has been recorded yet.
	 */
	private float mLastY = -1;

	// 头部：mHeaderContainer 的高度即下拉露出的高度，mHeaderContent 高度固定为 mHeaderHeight
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 脚部：上拉时增大 mFooterContent 的 bottomMargin
	private LinearLayout mFooterView;
	private TextView mFooterContent;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mFooterAdded = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp and 50 dp converted to pixels and rounded; at density 2.0 these are 120 and 100.
		mHeaderHeight = (int) (60 * density + 0.5f);
		mPullLoadDelta = (int) (50 * density + 0.5f);
		initHeader(context);
		initFooter(context);
	}

	private void initHeader(Context context) {
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHeaderContainer = new LinearLayout(context);
		// Gravity BOTTOM keeps the fixed-height content at the container's bottom, so a partly
		// opened header shows the lower part of the hint.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// Starts at height 0, so the header row takes no space until pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		content.addView(mHeaderHint);
		content.addView(mHeaderTime);
		mHeaderContainer.addView(content, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Added in the constructor, before any adapter is set, which older ListView versions
		// require for header views.
		addHeaderView(header, null, false);
	}

	private void initFooter(Context context) {
		mFooterView = new LinearLayout(context);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterContent = new TextView(context);
		mFooterContent.setText("上拉加载更多");
		mFooterContent.setGravity(Gravity.CENTER);
		// Hidden until setPullLoadEnable(true); while hidden the footer row has no height.
		mFooterContent.setVisibility(View.GONE);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mPullLoadDelta));
		// 点击脚部也加载更多
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 自己的脚部只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Because the footer is added at the first setAdapter, any footers the caller added
			// earlier sit above it.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Disabling collapses any open header.
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Clears any stretch left from an earlier pull.
		setFooterPull(0);
	}

	/** 显示上次刷新的时间 */
	public void setRefreshTime() {
		// A new SimpleDateFormat is made per call, using the device's default locale and time
		// zone.
		mHeaderTime.setText("上次更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	/** 刷新完成，收起头部，更新刷新时间 */
	public void stopRefresh() {
		// Does nothing unless a refresh is in progress, so extra calls leave the header untouched.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setHeaderVisibleHeight(0);
			setRefreshTime();
		}
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	private void startLoadMore() {
		// Loading starts only when enabled, which also covers clicks on the footer text.
		if (mEnablePullLoad && mListener != null) {
			mListener.onLoadMore(mId);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		// Clamped at 0 so an upward move cannot give a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterPull() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent
				.getLayoutParams();
		lp.bottomMargin = Math.max(pull, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private boolean isAtBottom() {
		// True once the last row, which after setAdapter is this view's own footer, is at least
		// partly visible.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An event stream whose DOWN was not seen here takes its reference point from its first
		// event, so that first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves shrink it; downward moves open it only while
			// the first row, the header, is visible.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				int height = getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO);
				// Finger travel is divided by 1.8: 90 px down grows the header by 50 px.
				setHeaderVisibleHeight(height);
				if (!mPullRefreshing) {
					mHeaderHint.setText(height > mHeaderHeight ? "松开刷新" : "下拉刷新");
				}
				// Keeps the header at the top of the list while it grows.
				setSelection(0);
			} else if (mEnablePullLoad && isAtBottom()
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// 在底部上拉：拉出脚部
				int pull = getFooterPull() - (int) (deltaY / OFFSET_RADIO);
				// deltaY is negative when moving up, so subtracting it lengthens the margin: 90 px
				// up adds 50.
				setFooterPull(pull);
				mFooterContent.setText(pull > mPullLoadDelta ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:// 松开
			mLastY = -1;
			// On release, a refreshing header settles at mHeaderHeight; otherwise it closes.
			if (getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh(mId);
					}
				}
				// 刷新中停在头部高度，否则收起
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			if (getFooterPull() > 0) {
				// The decision is read before the margin is reset, since setFooterPull(0) erases
				// it.
				boolean load = getFooterPull() > mPullLoadDelta;
				mFooterContent.setText("上拉加载更多");
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling continues alongside the pull
		// effects.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、上拉加载的回调，id 为 setXListViewListener 时给出的值
	 */
	public interface IXListViewListener {
		public void onRefresh(int id);

		public void onLoadMore(int id);
	}

}
