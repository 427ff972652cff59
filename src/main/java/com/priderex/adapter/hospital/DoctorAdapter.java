/*
 * Binds a list of doctors to rows showing name, duty, projects and a photo loaded through
 * Global.imgLoader, reusing each row's child views through a holder kept in its tag. setDoctorList
 * must be called before the adapter reaches a list, because getCount and getView read doctorList,
 * which starts null.
 */
package com.priderex.adapter.hospital;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Doctor;

import java.util.List;

public class DoctorAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Doctor> doctorList;
	ListView listView;

	public DoctorAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it appear once
	 * notifyDataSetChanged runs.
	 */
	public void setDoctorList(List<Doctor> doctorList) {
		this.doctorList = doctorList;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return doctorList.size();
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
			convertView = inflater.inflate(R.layout.hospital_doctor_item, null);
			item = new Item();
			item.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			item.txtDuty = (TextView) convertView.findViewById(R.id.txt_duty);
			item.txtProjects = (TextView) convertView.findViewById(R.id.txt_projects);
			item.imgPhoto = (ImageView) convertView.findViewById(R.id.img_doctor);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		Doctor doctor = doctorList.get(position);
		item.txtName.setText(doctor.getName());
		item.txtDuty.setText(doctor.getDuty());
		item.txtProjects.setText(doctor.getProjects());
		Global.imgLoader.loadDrawable(doctor.getPhotoUrl(), item.imgPhoto);
		return convertView;
	}

	class Item {
		TextView txtName;
		TextView txtDuty;
		TextView txtExprience;
		TextView txtProjects;
		ImageView imgPhoto;
	}
}
