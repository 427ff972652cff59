/*
 * Wraps one ad banner: it builds a full-size ImageView, loads its image on request, and routes
 * taps by the ad's type code. With a link id the tap opens the matching detail screen and passes
 * the id as "id"; without one it switches MainActivity to a tab. initView must run before loadImg,
 * since loadImg draws into the view that initView creates.
 */
package com.priderex.activity.home;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priderex.activity.MainActivity;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.diary.DiaryDetailActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.core.Global;

public class ADViewHandler {
	private Context context;
	private ImageView imgView;
	private String imgUrl;
	private String linkUrl; // 点击广告后跳转详情的id
	/**
	 * Compared with equals, so it must stay non-null; the empty default matches no branch.
	 */
	private String type = ""; // 广告类型：日记整本（1）、单篇日记（2）、帖子（3）、医院（4）、优惠（5）
	private boolean isLoaded = false;
	
	int screenWidth;
	
	/**
	 * Leaves linkUrl null and type "", so taps on this banner do nothing.
	 */
	public ADViewHandler(Context context,String imgUrl){
		this.context = context;
		this.imgUrl = imgUrl;
		screenWidth = ((MyApp)context.getApplicationContext()).screenWidth;
	}
	
	public ADViewHandler(Context context,String imgUrl,String linkUrl,String type){
		this.context = context;
		this.imgUrl = imgUrl;
		this.linkUrl = linkUrl;
		this.type = type;
		screenWidth = ((MyApp)context.getApplicationContext()).screenWidth;
	}
	
	/**
	 * True once loadImg has been called, even if the image has not finished loading.
	 */
	public boolean isLoaded(){
		return isLoaded;
	}
	
	/**
	 * 初始化广告ImageView
	 */
	public View initView(){
		imgView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgView.setLayoutParams(params);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				turnToDetail();
			}
		});
		return imgView;
	}
	
	/**
	 * 跳转到详情
	 * 
	 */
	private void turnToDetail() {
		if(linkUrl != null && !linkUrl.equals("")){
			Class<?> activity = null;
			if(type.equals("1")){// 日记
				activity = DiaryBookDetailActivity.class;
			}
			else if(type.equals("2")){//单篇日记
				activity = DiaryDetailActivity.class;
			}
			else if(type.equals("3")){
				activity = PostDetailActivity.class;
			}
			else if(type.equals("4")){
				activity = HospitalMainActivity.class;
			}
			else if(type.equals("5")){
				activity = PrefDetailActivity.class;
			}
			
			if(activity != null){
				Intent it = new Intent(context,activity);
				// Needed because the context may not be an Activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("id",linkUrl);
				context.startActivity(it);
			}
		}
		else{
			// With no link, types "1" and "2" go to tab 1, "3" to tab 2, "4" to tab 3 and "5" to
			// tab 4; any other type does nothing.
			if(type.equals("1") || type.equals("2")){ //日记
				MainActivity.instance.setCurrentSelected(1);
			}
			else if(type.equals("3")){ //帖子
				MainActivity.instance.setCurrentSelected(2);
			}
			else if(type.equals("4")){ //诊所
				MainActivity.instance.setCurrentSelected(3);
			}
			else if(type.equals("5")){ //优惠
				MainActivity.instance.setCurrentSelected(4);
			}
		}
	}
	
	/**
	 * 得到广告下面索引的点
	 */
	public ImageView getAdIndexView(){
		// Builds one indicator dot, unselected by default, with 5 px margins on each side.
		ImageView img = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 5;
		params.rightMargin = 5;
		img.setLayoutParams(params);
		img.setBackgroundResource(R.drawable.main_ad_point_unselect);
		return img;
	}
	
	public void loadImg(){
		isLoaded = true;
		Global.imgLoader.loadDrawable(imgUrl, imgView);
	}
}
