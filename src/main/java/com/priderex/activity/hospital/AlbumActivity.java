/*
 * Shows a hospital's photo album as five swipeable grid pages with a row of radio buttons that
 * acts as tabs. Each page is an AlbumViewHolder built with the hospital id from the intent and its
 * own page index as the album type. Tapping a button moves the pager to that button's page.
 * Swiping checks the matching button and loads that page the first time it is shown. The pager and
 * the radio group are kept in step through two listeners that drive each other.
 */
package com.priderex.activity.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priderex.activity.R;
import com.priderex.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {

	/**
	 * Taken from the "id" intent extra and passed to every page holder as the hospital to request.
	 */
	String hospitalId;
	
	// 是否回调事件
	private boolean isListener = true;
	// 页面选择器
	private RadioGroup rgType;
	//ViewHodler
	List<AlbumViewHolder> viewHodlerList;
	// 页面分类
	private ViewPager vpAlbum;
	// viewpager相关变量
	List<View> viewList;
	ViewPagerAdapter vpAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_album);
		hospitalId = getIntent().getStringExtra("id");
		initView();
		setListener();
	}

	private void initView() {
		rgType = (RadioGroup) findViewById(R.id.rg_type);
		viewList = new ArrayList<View>();
		viewHodlerList = new ArrayList<AlbumViewHolder>();
		vpAlbum = (ViewPager) findViewById(R.id.vpager_album);
		// Page index i (0 to 4) is both the pager position and the album type the holder requests,
		// so page 0 asks for type 0.
		for (int i = 0; i < 5; i++) {
			AlbumViewHolder viewHolder = new AlbumViewHolder(AlbumActivity.this, hospitalId, i);
			viewList.add(viewHolder.initView());
			viewHodlerList.add(viewHolder);
		}
		vpAdapter = new ViewPagerAdapter();
		vpAdapter.setPageView(viewList);
		vpAlbum.setAdapter(vpAdapter);
		// Only the first page requests its images here; the other pages wait until they are first
		// selected.
		viewHodlerList.get(0).loadData();
	}

	private void setListener() {
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When isListener is false, a checked change only updates the buttons and does not
				// move the pager.
				if (isListener) {
					rgbCheckedChange(checkedId);
				}
			}
		});
		vpAlbum.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Button lookup uses child index*2, so the group's buttons are expected at even
				// child positions; page 3 checks child 6.
				setRbtCurrentSelected(position);
				isListener = false;
				// isLoaded turns true only after a successful response, so a page whose request
				// failed is requested again the next time it is selected.
				if(!viewHodlerList.get(position).isLoaded())
					viewHodlerList.get(position).loadData();
				isListener = true;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 单击types工具栏后相应事件
	 * 
	 * @param checkId
	 */
	private void rgbCheckedChange(int checkId) {
		// Each button id maps to one fixed page; an id not listed here leaves the pager where it
		// is.
		switch (checkId) {
		case R.id.rbt_all:
			vpAlbum.setCurrentItem(0);
			break;
		case R.id.rbt_environment:
			vpAlbum.setCurrentItem(1);
			break;
		case R.id.rbt_compair:
			vpAlbum.setCurrentItem(2);
			break;
		case R.id.rbt_info:
			vpAlbum.setCurrentItem(3);
			break;
		case R.id.rbt_report:
			vpAlbum.setCurrentItem(4);
			break;
		}
	}

	/**
	 * 当页面选择改变后设置工具栏上当前项为选中
	 * 
	 * @param index
	 *            类型索引
	 */
	private void setRbtCurrentSelected(int index) {
		((RadioButton) rgType.getChildAt(index * 2)).setChecked(true);
	}

}
