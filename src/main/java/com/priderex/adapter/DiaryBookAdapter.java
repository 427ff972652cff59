/*
 * Binds a diary's posts to rows showing the day count with a fixed suffix, the title, and up to
 * three photo thumbnails built in code. setPostList must be called before the list asks for its
 * count.
 */
package com.priderex.adapter;

import android.content.Context;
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

public class DiaryBookAdapter extends BaseAdapter {
	private List<Post> postList;
	private LayoutInflater inflater;
	private Context context;
	
	public DiaryBookAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setPostList(List<Post> postList) {
		this.postList = postList;
	}
	
	public void setListView(ListView listView) {
		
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
		Item item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.diary_book_item, null);
			item = new Item();
			item.txtDate = (TextView) convertView.findViewById(R.id.txt_recover_time);
			item.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			item.linImg = (LinearLayout) convertView.findViewById(R.id.lin_img);
			
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		Post post = postList.get(position);
		item.txtDate.setText(post.getDays() +"天后");
		item.txtTitle.setText(post.getTitle());
		// Recycled rows still hold the previous post's thumbnails, so the strip is emptied before
		// new ones are added.
		item.linImg.removeAllViews();
		// At most three images are shown: a post with five URLs gets three thumbnails, and one
		// with none gets an empty strip.
		for (int i = 0; i < post.getImgUrls().size() && i < 3; i++) {
			ImageView imgView = getImgView();
			item.linImg.addView(imgView);
			Global.imgLoader.loadDrawable(post.getImgUrls().get(i), imgView);
		}
		
		return convertView;
	}
	
	private ImageView getImgView() {
		ImageView imgView = new ImageView(context);
		// A square one fifth of the screen width, e.g. 216 by 216 pixels on a 1080-pixel-wide
		// screen, with a 10-pixel left margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Global.screenWidth / 5, Global.screenWidth / 5);
		params.leftMargin = 10;
		imgView.setLayoutParams(params);
		return imgView;
	}
	
	class Item {
		TextView txtDate;
		TextView txtTitle;
		LinearLayout linImg;
	}
}
