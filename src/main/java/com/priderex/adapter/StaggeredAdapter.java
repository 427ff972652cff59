/*
 * Feeds a staggered grid of diary cards, each showing project, hospital and doctor text, a
 * hospital-or-user marker and up to two photos loaded through Global.imgLoader. Tapping a card
 * opens DiaryBookDetailActivity for that diary, and tapping its hospital name opens
 * HospitalMainActivity. Callers fill the list with addItemLast, addItemTop and clearItem, and they
 * refresh the view themselves.
 */
package com.priderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.core.Global;
import com.priderex.model.Diary;
import com.priderex.view.pla.XListView;
import com.priderex.view.pla.imgview.ScaleImageView;
import com.priderex.view.pla.util.ImageFetcher;

import java.util.LinkedList;
import java.util.List;

public class StaggeredAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * A LinkedList, so addItemTop can push at the head; the get(position) calls in getView walk
	 * the list to reach an entry.
	 */
	private LinkedList<Diary> diaryList;

	class Item {
		TextView txtType;
		TextView txtProject;
		TextView txtDoctor;
		TextView txtHospital;
		LinearLayout linImage;
		TextView type_uer;
		TextView type_hospital;
		ScaleImageView imgAfter;
		ScaleImageView imgBefore;
	}

	public StaggeredAdapter(Context context, XListView listView) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		diaryList = new LinkedList<Diary>();
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
	}

	/**
	 * Inflates a row and caches its views in a holder only when no view is offered for reuse. It
	 * then rebinds every field, because a reused row still carries its last diary's text, markers,
	 * image sizes and listeners.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hospital_diary_book_item,
					null);
			item = new Item();
			item.txtType = (TextView) convertView.findViewById(R.id.txt_type);
			item.txtProject = (TextView) convertView
					.findViewById(R.id.txt_project);
			item.txtDoctor = (TextView) convertView.findViewById(R.id.txt_doctor);
			item.txtHospital = (TextView) convertView
					.findViewById(R.id.txt_hospital);
			
			item.imgAfter = (ScaleImageView) convertView
					.findViewById(R.id.img_after);
			item.imgBefore = (ScaleImageView) convertView
					.findViewById(R.id.img_before);
			
			item.type_uer = (TextView) convertView
					.findViewById(R.id.txt_diary_type_user);
			item.type_hospital = (TextView) convertView
					.findViewById(R.id.txt_diary_type_hospital);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		final Diary diary = diaryList.get(position);
		item.txtProject.setText(diary.getProjectName());
		item.txtHospital.setText(diary.getHospitalName());
		item.txtDoctor.setText(diary.getDoctor());
		
		// INVISIBLE keeps the hidden marker's space in the layout.
		if(diary.isHostipal()){
			item.type_uer.setVisibility(View.INVISIBLE);
			item.type_hospital.setVisibility(View.VISIBLE);
		}else {
			item.type_uer.setVisibility(View.VISIBLE);
			item.type_hospital.setVisibility(View.INVISIBLE);
		}

		// A photo gets a 200 by 257 size before loading. With no URL it drops to 0 by 0, which
		// also clears a size left over from the row's last diary.
		if (diary.getAfterPhotoUrl()!=null && !diary.getAfterPhotoUrl().equals("")) {
			item.imgAfter.setImageWidth(200);
			item.imgAfter.setImageHeight(257);
			
			Global.imgLoader.loadDrawable(diary.getAfterPhotoUrl(), item.imgAfter);
			
		} else {
			item.imgAfter.setImageWidth(0);
			item.imgAfter.setImageHeight(0);
		}

		// Only the first before-photo is shown; an empty list or an empty first URL takes the 0 by
		// 0 branch.
		if (diary.getBeforePhotoUrls().size() > 0 && !diary.getBeforePhotoUrls().get(0).equals("")) {
			item.imgBefore.setImageWidth(200);
			item.imgBefore.setImageHeight(257);
			Global.imgLoader.loadDrawable(diary.getBeforePhotoUrls().get(0), item.imgBefore);
		} else {
			item.imgBefore.setImageWidth(0);
			item.imgBefore.setImageHeight(0);
		}

		// Listeners are replaced on every bind so that they capture this position's diary.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DiaryBookDetailActivity.class);
				intent.putExtra("id", diary.getId());
				intent.putExtra("uid", diary.getUserId());
				intent.putExtra("diaryCreateTime", diary.getCreateDate());
				mContext.startActivity(intent);
			}

		});
		item.txtHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0" marks a diary without a linked hospital
				if (!diary.getHospitalId().equals("0")) {
					Intent intent = new Intent(mContext, HospitalMainActivity.class);
					intent.putExtra("id", diary.getHospitalId());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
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
		return 0;
	}

	/**
	 * Appends in the given order. Like addItemTop and clearItem, it does not call
	 * notifyDataSetChanged.
	 */
	public void addItemLast(List<Diary> datas) {
		diaryList.addAll(datas);
	}

	/**
	 * Each element goes to the head in turn, so the batch ends up reversed: adding [a, b, c] to
	 * [x] gives [c, b, a, x].
	 */
	public void addItemTop(List<Diary> datas) {
		for (Diary info : datas) {
			diaryList.addFirst(info);
		}
	}

	public void clearItem() {
		diaryList.clear();
	}

}
