/*
 * Builds a self-contained image carousel view: initView inflates the layout, sizes the pager from
 * the screen width, wires the page listener and starts a network request for the ad list. When the
 * request's callbacks run, handleResult parses the response into adList and refreshView turns each
 * ad into a page plus an index dot. Pages load their images lazily: only the first is loaded at
 * render time and the rest when the pager selects them, while the dot row follows the selected
 * page.
 */
package com.priderex.activity.preferential;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priderex.core.Urls;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.home.ADViewHandler;
import com.priderex.adapter.ViewPagerAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class PrefAdViewHolder {
	private Context context;
	MyApp myApp;
	private AsyncNetRequest asyncRequest;
	private List<Ad> adList;
	private ViewPagerAdapter adAdapter;
	
	private ArrayList<View> adViewList;
	private ArrayList<ADViewHandler> adViewHandlerList;
	private LinearLayout linlayAdIndex;
	
	View parentView;
	ViewPager viewPager;
	
	public PrefAdViewHolder(Context context) {
		this.context = context;
		// The application object supplies screenWidth, which initVPagerSize reads to size the
		// pager.
		myApp = (MyApp) context.getApplicationContext();
		asyncRequest = new AsyncNetRequest(context);
	}
	
	/**
	 * 创建广告视图
	 */
	public View initView() {
		parentView = LayoutInflater.from(context).inflate(R.layout.home_incl_ad, null);
		viewPager = (ViewPager) parentView.findViewById(R.id.vpager_ad);
		linlayAdIndex = (LinearLayout) parentView.findViewById(R.id.linear_ad_index);
		// The listener is attached before any pages exist; onPageSelected relies on
		// adViewHandlerList, which renderVPager builds once the ad request completes.
		setListener();
		initVPagerSize();
		loadAd();
		return parentView;
	}
	
	/**
	 * 初始化ViewPaper大小
	 */
	private void initVPagerSize() {
		RelativeLayout.LayoutParams adLp = (RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		// Height is 0.421875 (270/640) of the screen width; e.g. a 1080-pixel-wide screen gives
		// 455.625, which is truncated to 455 pixels.
		adLp.height = (int) (myApp.screenWidth * 0.421875);
		viewPager.setLayoutParams(adLp);
	}
	
	private void setListener() {
		// 广告轮播监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// 如果图片没加载，则加载
				if (!adViewHandlerList.get(index).isLoaded()) {
					adViewHandlerList.get(index).loadImg();
				}

				// 图片小圆点切换
				for (int i = 0; i < linlayAdIndex.getChildCount(); i++) {
					if (i == index)
						linlayAdIndex.getChildAt(i).setBackgroundResource(
								R.drawable.main_ad_point_selected);
					else
						linlayAdIndex.getChildAt(i).setBackgroundResource(
								R.drawable.main_ad_point_unselect);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	/**
	 * 加载广告
	 */
	private void loadAd() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getAdvertisement&id=27";
		asyncRequest.sendRequest(url, null,
				new AsyncNetRequest.ResponseCallback() {
					@Override
					public void handleResult(String json) {
						// Only parses here; view updates are left to refreshView, which reads
						// adList.
						adList = CreateData.getAdList(json);
					}

					@Override
					public void requestFail() {

					}

					@Override
					public void refreshView() {
						renderVPager();
					}
				});
	}
	
	/**
	 * 渲染广告
	 */
	private void renderVPager() {
		// Lists are created fresh on each render, and page i, handler i and dot i are added in the
		// same iteration so their positions match.
		adViewList = new ArrayList<View>();
		adViewHandlerList = new ArrayList<ADViewHandler>();
		for (Ad ad : adList) {
			ADViewHandler handler = new ADViewHandler(context, ad.getImgeUrl(), ad.getLinkUrl(), ad.getAlt());
			adViewList.add(handler.initView());
			adViewHandlerList.add(handler);

			linlayAdIndex.addView(handler.getAdIndexView());
		}
		
		// With no ads, loading the first image and highlighting the first dot are skipped, since
		// there is no child 0.
		if (adViewList.size() > 0) {
			adViewHandlerList.get(0).loadImg();
			linlayAdIndex.getChildAt(0).setBackgroundResource(
					R.drawable.main_ad_point_selected);
		}
		adAdapter = new ViewPagerAdapter();
		adAdapter.setPageView(adViewList);
		viewPager.setAdapter(adAdapter);
	}

}
