/*
 * Builds and fills the header view of a diary detail screen from a Post. initView inflates the
 * layout, binds its child views and renders once; refreshView swaps in another Post and renders
 * again into the same views, so it needs initView to have run first. Rendering sets the hospital
 * badge, text fields and content block, draws each rating as a row of repeated icons, and asks the
 * shared image loader for the photo.
 */
package com.priderex.activity.diary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Post;
import com.priderex.view.TxtAndImgLayout;

public class DiaryContentView {
	Context context;
	View view;
	TextView txtTitle;		//标题
	TextView txtReplyNum;	//回复数
	TextView txtVisit;		//浏览数
	TextView txtDays;		//第几天
	
	LinearLayout linSatisfied;
	LinearLayout linSwelling;
	LinearLayout linPain;
	LinearLayout linScar;
	ImageView imgPhoto;
	
	private View viewHospitalAuth;	//认证
	TextView txtPoster;		//发表者
	TextView txtTime;	//发表时间
	
	TxtAndImgLayout linContent;
	
	
	Post post;
	
	public DiaryContentView(Context context)
	{
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	public View initView(Post post)
	{
		this.post = post;
		view = LayoutInflater.from(context).inflate(R.layout.diary_detail_head, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtReplyNum = (TextView) view.findViewById(R.id.txt_reply);
		txtVisit = (TextView) view.findViewById(R.id.txt_visit);
		txtDays = (TextView) view.findViewById(R.id.txt_recover_time);
		
		
		linSatisfied = (LinearLayout) view.findViewById(R.id.lin_satisfied);
		linSwelling = (LinearLayout) view.findViewById(R.id.lin_swelling);
		linPain = (LinearLayout) view.findViewById(R.id.lin_pain);
		linScar = (LinearLayout) view.findViewById(R.id.lin_scar);
		
		viewHospitalAuth = view.findViewById(R.id.img_auth_status);
		txtPoster = (TextView) view.findViewById(R.id.txt_poster);
		txtTime = (TextView) view.findViewById(R.id.txt_time);
		imgPhoto = (ImageView) view.findViewById(R.id.img_hospital);
		linContent = (TxtAndImgLayout)view.findViewById(R.id.lin_content);
		linContent.setImageAlign(1);
		renderView();
		return view;
	}
	
	public void refreshView(Post post)
	{
		this.post = post;
		renderView();
	}
	
	private void renderView()
	{
		if(post != null)
		{
			// The badge appears only for hospital posts; the verified flag decides which of the
			// two images it shows.
			if(post.getIs_hospital() == 1)
			{
				if(post.getIndentified() == 1)
				{
					viewHospitalAuth.setVisibility(View.VISIBLE);
					viewHospitalAuth.setBackgroundResource(R.drawable.hospital_auth_status);
				}else
				{
					viewHospitalAuth.setVisibility(View.VISIBLE);
					viewHospitalAuth.setBackgroundResource(R.drawable.hospital_auth_status_no);
				}
			}else
			{
				viewHospitalAuth.setVisibility(View.GONE);
			}
			
			txtTitle.setText(post.getTitle());
			txtReplyNum.setText(post.getReplyNum()+"");
			txtVisit.setText(post.getVisitNum());
			// A negative day count is clamped to 0 and written back into the post, so e.g. -3 is
			// shown as "0天后".
			if(post.getDays()<0){
				post.setDays(0);
			}
			txtDays.setText(post.getDays()+"天后");
			txtPoster.setText(post.getUserName());
			txtTime.setText(post.getCreateTime());
			linContent.setContent(post.getContents());
			
			int i;
			
			// Rows are cleared before refilling so repeated refreshView calls don't stack icons.
			linSatisfied.removeAllViews();
			linSwelling.removeAllViews();
			linPain.removeAllViews();
			linScar.removeAllViews();
			// Each rating is drawn as that many copies of its icon, e.g. a satisfaction of 3 adds
			// three icons; zero or a negative value adds none.
			for(i=0;i<post.getSatisfication();i++)
			{
				linSatisfied.addView(getImageView(R.drawable.diary_satisfied));
			}
			for(i=0;i<post.getSwelling();i++)
			{
				linSwelling.addView(getImageView(R.drawable.diary_swelling));
			}
			for(i=0;i<post.getPain();i++)
			{
				linPain.addView(getImageView(R.drawable.diary_pain));
			}
			for(i=0;i<post.getScar();i++)
			{
				linScar.addView(getImageView(R.drawable.diary_scar));
			}
			// 图片
			Global.imgLoader.loadDrawable(post.getPhotoUrl(),
					imgPhoto, Global.icon_nophoto);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		/**
		 * 子类必须重写此方法,接受数据
		 */
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 0:
				Bitmap bmp = (Bitmap) msg.obj;
				imgPhoto.setBackgroundDrawable(new BitmapDrawable(bmp));
				break;
			}
		};
	};
	
	private ImageView getImageView(int drawableId)
	{
		ImageView imgView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// LinearLayout margins are in pixels, so the 6-pixel gap between icons does not scale with
		// screen density.
		params.leftMargin = 6;
		params.topMargin = 0;
		imgView.setLayoutParams(params);
		imgView.setBackgroundResource(drawableId);
		return imgView;
	}
}
