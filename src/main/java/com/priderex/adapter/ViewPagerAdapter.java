/*
 * Pager adapter over a fixed list of ready-made views: each page is added to and removed from the
 * container as the pager asks, and the view itself serves as the page key.
 */
package com.priderex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以给定的View列表作为ViewPager的页面，第n页即列表的第n个View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pageViews;

	public ViewPagerAdapter() {
	}

	public void setPageView(List<View> pageViews) {
		// Must be called before the pager reads getCount.
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
