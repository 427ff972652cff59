/*
 * Shows the images whose URLs arrive in the "list" extra as pages of a ViewPager, opening on the
 * one equal to the "image" extra; tapping any image closes the screen.
 */
package com.priderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.priderex.adapter.ViewPagerAdapter;
import com.priderex.core.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看图片，左右滑动切换，点击关闭
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("list");
		String image = getIntent().getStringExtra("image");
		View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		List<View> pages = new ArrayList<View>();
		// One ImageView per URL in list order, so page n shows urls.get(n); each image loads
		// asynchronously through the shared loader.
		for (String url : urls) {
			ImageView img = new ImageView(this);
			img.setOnClickListener(closeListener);
			Global.imgLoader.loadDrawable(url, img);
			pages.add(img);
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		adapter.setPageView(pages);
		ViewPager vpager = (ViewPager) findViewById(R.id.vpager_image);
		vpager.setAdapter(adapter);
		// The start page is found by string equality on the URL.
		vpager.setCurrentItem(urls.indexOf(image));
	}
}
