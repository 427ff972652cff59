/*
 * Turns a hospital list into single-line rows showing each hospital's name.
 */
package com.priderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.model.Hospital;

import java.util.List;

/**
 * 创建日记本时选择就诊医院：每行一个医院名
 */
public class HospitalInCreateDiaryAdapter extends BaseAdapter {
	/**
	 * Set through setHospitalList before the list view first calls getCount; the adapter keeps the
	 * given list itself, so later changes to it need notifyDataSetChanged.
	 */
	private List<Hospital> hospitalList;
	private LayoutInflater inflater;

	public HospitalInCreateDiaryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setHospitalList(List<Hospital> hospitalList) {
		this.hospitalList = hospitalList;
	}

	@Override
	public int getCount() {
		return hospitalList.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hospital_in_create_diary_item, null);
		}
		((TextView) convertView.findViewById(R.id.txt_hospital_name)).setText(hospitalList.get(position).getName());
		return convertView;
	}
}
