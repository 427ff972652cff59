/*
 * Binds hospitals to home list rows showing the name, the type, the text from getHot, and a
 * picture requested through the shared image loader by URL. Rows are inflated once and reuse their
 * looked-up views through the tag holder. setHospitalList must be called before the list asks for
 * its count, which is the list's size.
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
import com.priderex.model.Hospital;

import java.util.List;

public class HomeHospitalAdapter extends BaseAdapter {
	private List<Hospital> hospitalList;
	private LayoutInflater inflater;

	public HomeHospitalAdapter(Context context) {
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.home_hospital_item, null);
			item = new Item();
			item.txtHospital = (TextView) convertView.findViewById(R.id.txt_hospital_name);
			item.txtType = (TextView) convertView.findViewById(R.id.txt_type);
			item.txtHot = (TextView) convertView.findViewById(R.id.txt_hot);
			item.imgHospital = (ImageView) convertView.findViewById(R.id.img_hospital);
			
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		Hospital hospital = hospitalList.get(position);
		item.txtHospital.setText(hospital.getName());
		item.txtType.setText(hospital.getType());
		item.txtHot.setText(hospital.getHot());
		// Requested on every bind, recycled rows included, with the current hospital's URL.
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
		ImageView imgHospital;
	}
}
