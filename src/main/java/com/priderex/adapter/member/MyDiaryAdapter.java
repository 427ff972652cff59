/*
 * Binds the user's diary books to rows of cover image, title and creation date, caching each row's
 * child views in an Item kept in the row's tag, so recycled rows skip findViewById.
 */
package com.priderex.adapter.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.model.Diary;

import java.util.List;

/**
 * 我的日记本：封面、标题、创建日期
 */
public class MyDiaryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Set through setDiaryList before the list is shown and kept by reference.
	 */
	private List<Diary> diaryList;

	public MyDiaryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setDiaryList(List<Diary> diaryList) {
		this.diaryList = diaryList;
	}

	@Override
	public int getCount() {
		return diaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return diaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_my_diary_item, null);
			item = new Item();
			item.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			item.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			item.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			convertView.setTag(item);
		} else {
			// A recycled row always carries the Item set when it was inflated.
			item = (Item) convertView.getTag();
		}
		// position indexes diaryList directly; getItem returns the same Diary.
		Diary diary = diaryList.get(position);
		item.txtTitle.setText(diary.getTitle());
		// createDate是秒数
		item.txtDate.setText(DisplayUtil.getFormatTime(diary.getCreateDate(), "yyyy-MM-dd"));
		// 复用的行先换回默认图，没有封面时不留上一行的图
		item.imgPhoto.setImageBitmap(Global.icon_nophoto);
		// Loads the cover asynchronously, and the placeholder set above stays until it arrives.
		Global.imgLoader.loadDrawable(diary.getPhotoUrl(), item.imgPhoto);
		return convertView;
	}

	/**
	 * View holder for one row; its three fields are filled once, at inflation.
	 */
	class Item {
		ImageView imgPhoto;
		TextView txtTitle;
		TextView txtDate;
	}
}
