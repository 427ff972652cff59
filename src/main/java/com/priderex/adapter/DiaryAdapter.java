/*
 * Binds diaries to home list rows showing the project, hospital, post count, a hospital-or-user
 * marker, and a before and an after photo. The two photo views get the height passed to the
 * constructor when a row is first inflated, and recycled rows keep it. setDiaryList must be called
 * before the list asks for its count.
 */
package com.priderex.adapter;

import android.annotation.SuppressLint;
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
import com.priderex.model.Diary;

import java.util.List;

public class DiaryAdapter extends BaseAdapter {
	private List<Diary> diaryList;
	private LayoutInflater inflater;
	
	int picWidth;
	int picHeight;
	
	public DiaryAdapter(Context context, int picWidth, int picHeight) {
		inflater = LayoutInflater.from(context);
		this.picHeight = picHeight;
		this.picWidth = picWidth;
	}
	
	/**
	 * Holds the given list; changes show only after the adapter is notified.
	 */
	public void setDiaryList(List<Diary> diaryList) {
		this.diaryList = diaryList;
	}
	
	public void setListView(ListView listView) {
		
	}

	@Override
	public int getCount() {
		return diaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_diary_item, null);
			item = new Item();
			item.txtProjectName = (TextView) convertView.findViewById(R.id.txt_pro_name);
			item.txtHospitalName = (TextView) convertView.findViewById(R.id.txt_hospital_name);
			item.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			item.txtDiaryCount = (TextView) convertView.findViewById(R.id.txt_diary_count);
			item.imgType = (ImageView) convertView.findViewById(R.id.img_type);
			item.imgBeforeOperate = (ImageView) convertView.findViewById(R.id.img_operate_before);
			item.imgAfterOperate = (ImageView) convertView.findViewById(R.id.img_operate_after);
			
			LinearLayout.LayoutParams lpBeforeImg = (LinearLayout.LayoutParams) item.imgBeforeOperate.getLayoutParams();
			LinearLayout.LayoutParams lpAfterImg = (LinearLayout.LayoutParams) item.imgAfterOperate.getLayoutParams();
			// Only the height is forced; the width stays as the layout defines it.
			lpBeforeImg.height = picHeight;
			lpAfterImg.height = picHeight;
			item.imgBeforeOperate.setLayoutParams(lpBeforeImg);
			item.imgAfterOperate.setLayoutParams(lpAfterImg);
			
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		Diary diary = diaryList.get(position);
		// The project name is shown after a fixed label.
		item.txtProjectName.setText("项目：" + diary.getProjectName());
		item.txtHospitalName.setText(diary.getHospitalName());
		item.txtDiaryCount.setText(diary.getPostNum());
		// Hospital diaries get the hospital icon and every other diary the user icon, set as the
		// view's background.
		if (diary.isHostipal())
			item.imgType.setBackgroundResource(R.drawable.home_diary_hospital_icn);
		else
			item.imgType.setBackgroundResource(R.drawable.home_diary_user_icn);
		// A recycled row first gets the no-photo image back, so a diary without photos does not
		// keep showing the previous diary's.
		item.imgBeforeOperate.setImageResource(R.drawable.icon_nophoto);
		item.imgAfterOperate.setImageResource(R.drawable.icon_nophoto);
		// The after photo URL goes to the loader whatever its value, while a before photo is
		// requested only when the diary has at least one, and then only the first.
		Global.imgLoader.loadDrawable(diary.getAfterPhotoUrl(), item.imgAfterOperate);
		if (diary.getBeforePhotoUrls().size() > 0)
			Global.imgLoader.loadDrawable(diary.getBeforePhotoUrls().get(0), item.imgBeforeOperate);
		
		return convertView;
	}
	
	class Item {
		TextView txtProjectName;
		TextView txtHospitalName;
		TextView txtTime;
		TextView txtDiaryCount;
		ImageView imgType;
		ImageView imgBeforeOperate;
		ImageView imgAfterOperate;
	}
}
