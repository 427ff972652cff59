/*
 * Binds posts to list rows in one of two layouts, chosen once by the constructor's type. Type 0
 * gives a plain row. Type 1 also shows the poster's name with an icon and a sticky marker.
 * setPosts must supply the list before the list view asks for rows, because getCount reads it
 * directly. getView reuses recycled rows through the Item holder stored as the view tag, and fills
 * a strip of at most imgCount thumbnails built by getImgView and loaded through Global.imgLoader.
 */
package com.priderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Post;

import java.util.List;

@SuppressLint("InflateParams")
public class PostAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater ;
	private List<Post> postList;
	/**
	 * Caps the thumbnails per row, so a post with 6 image URLs shows only its first 4.
	 */
	int imgCount = 4;  //显示的图片数量
	private int type = 0;//0：首页版块，1：院帖版块
	
	public PostAdapter(Context context,int type){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}
	
	public void setListView(ListView listView){
	}

	public void setPosts(List<Post> postList){
		this.postList = postList;
	}
	
	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) { 
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Item item ;
		if (convertView == null) {
			item = new Item();
			// txtPoster and viewSticky are bound only for type 1, so they stay null in type 0
			// rows; the type==1 block below is their only reader.
			if(type==0)
				convertView = inflater.inflate(R.layout.home_post_item, null);
			else{
				convertView = inflater.inflate(R.layout.hospital_post_item,null);
				item.txtPoster = (TextView)convertView.findViewById(R.id.txt_poster);
				item.viewSticky = convertView.findViewById(R.id.img_top_state);
			}
			item.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
            item.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			item.txtReplyNum = (TextView)convertView.findViewById(R.id.txt_reply_num);
			item.linImg = (LinearLayout)convertView.findViewById(R.id.lin_imgs);
			convertView.setTag(item);
		}else {
			item = (Item)convertView.getTag();
		} 
		Post post = postList.get(position);
		item.txtTitle.setText(post.getTitle());
        item.txtTime.setText(post.getCreateTime());
		item.txtReplyNum.setText(post.getReplyNum()+"");
		// Cleared first because a recycled row still holds the previous post's thumbnails.
		item.linImg.removeAllViews();
		for(int i=0;i<post.getImgUrls().size() && i<imgCount;i++){
			ImageView imgView = getImgView();
			item.linImg.addView(imgView);
			Global.imgLoader.loadDrawable(post.getImgUrls().get(i),imgView);
		}
		if(type==1) {
			// Only a show status of "1" reveals the user name; any other value shows the fixed
			// anonymous label.
			if (post.getShowStatus().equals("1"))
				item.txtPoster.setText(post.getUserName());
			else
				item.txtPoster.setText("匿名用户");
			Drawable drawable;
			if (post.getIs_hospital()==1)
				drawable = context.getResources().getDrawable(R.drawable.post_icn_hospital);
			else
				drawable = context.getResources().getDrawable(R.drawable.post_icn_user);

			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first or the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			item.txtPoster.setCompoundDrawables(drawable, null, null, null);

			if(post.getSticky() == 1)
				item.viewSticky.setBackgroundResource(R.drawable.top);
			else
				item.viewSticky.setBackgroundResource(R.drawable.tie);
		}
		return convertView;
	}
	
	private ImageView getImgView(){
		ImageView imgView = new ImageView(context);
		// Each thumbnail is a square one fifth of the screen width: on a 1080 px screen each is
		// 216 px, and four with their 10 px left margins take 904 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( Global.screenWidth/5,Global.screenWidth/5);
		params.leftMargin = 10;
		imgView.setLayoutParams(params);
		return imgView;
	}
	
	class Item{
		TextView txtTitle;
		TextView txtPoster;
		TextView txtTime;
		TextView txtReplyNum;
		LinearLayout linImg;
		View viewSticky;
		
	}

}
