/*
 * Binds hospitals to search list rows with the name, the type, the text from getHot, a picture
 * loaded by URL, and the names of the hospital's projects. Those names come from a ProjectDao
 * built once in the constructor and queried with the hospital's project list each time a row is
 * bound. setHospitalList must be called before the list asks for its count.
 */
package com.priderex.adapter;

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
import com.priderex.dao.ProjectDao;
import com.priderex.model.Hospital;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	private List<Hospital> hospitalList;
	private LayoutInflater inflater;
	private ProjectDao proDao;

	public HospitalAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		proDao = new ProjectDao(context);
	}
	
	public void setHospitalList(List<Hospital> hospitalList) {
		this.hospitalList = hospitalList;
	}
	
	public void setListView(ListView listView) {
		
	}

	@Override
	public int getCount() {
		return hospitalList.size();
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
			convertView = inflater.inflate(R.layout.hospital_item, null);
			item = new Item();
			item.txtHospital = (TextView) convertView.findViewById(R.id.txt_hospital_name);
			item.txtType = (TextView) convertView.findViewById(R.id.txt_type);
			item.txtHot = (TextView) convertView.findViewById(R.id.txt_hot);
			item.txtProject = (TextView) convertView.findViewById(R.id.txt_project);
			item.imgHospital = (ImageView) convertView.findViewById(R.id.img_hospital);
			item.imgAuthStatus = (ImageView) convertView.findViewById(R.id.img_auth_status);
			
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		Hospital hospital = hospitalList.get(position);
		item.txtHospital.setText(hospital.getName());
		item.txtType.setText(hospital.getType());
		item.txtHot.setText(hospital.getHot());
		// Queried on every bind, so scrolling back to a row repeats the lookup.
		item.txtProject.setText(proDao.getProjectNames(hospital.getProjects()));
		Global.imgLoader.loadDrawable(hospital.getImgUrl(), item.imgHospital);

		return convertView;
	}
	
	/**
	 * Holds a row's looked-up views so a recycled row is bound without calling findViewById again.
	 */
	class Item {
		TextView txtHospital;
		TextView txtType;
		TextView txtHot;
		TextView txtProject;
		ImageView imgHospital;
		ImageView imgAuthStatus;
	}
}
