/*
 * Shows a project list in which the row at currentPosition is drawn as selected, with a highlight
 * colour, a visible marker and a selected background. setProjectList must be called before
 * display, and getView reuses rows through the Item tag.
 */
package com.priderex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.model.Project;

import java.util.List;

public class ProInHospitalAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater;
	private List<Project> projectList;
	/**
	 * Defaults to 0, so the first row is highlighted; a value outside the list highlights no row.
	 */
	private int currentPosition = 0;
	private Resources rescoure;
	
	public ProInHospitalAdapter(Context context){
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		rescoure = context.getResources();
	}
	
	public void setProjectList(List<Project> projectList){
		this.projectList = projectList;
	}
	
	/**
	 * Only stores the index, so rows already on screen keep their look until the list binds them
	 * again.
	 */
	public void setCurrentPosition(int currentPosition){
		this.currentPosition = currentPosition;
	}

	@Override
	public int getCount() {
		return projectList.size();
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.hospital_pro_parent_item,null);
			item = new Item();
			item.txtProName = (TextView)convertView.findViewById(R.id.txt_project_name);
			item.viewSelectedStatus = convertView.findViewById(R.id.view_selected_status);
			convertView.setTag(item);
		}else {
			item = (Item)convertView.getTag();
		} 
		
		Project project = projectList.get(position);
		item.txtProName.setText(project.getName());
		if(position == this.currentPosition){
			item.txtProName.setTextColor(rescoure.getColor(R.color.home_prefer_limit_time_txt));
			item.viewSelectedStatus.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.color.hospital_pro_item_selected_bg);
		}else {
			item.txtProName.setTextColor(rescoure.getColor(R.color.home_show_all_txt));
			item.viewSelectedStatus.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.color.white);
		}
		return convertView;
	}
	
	class Item{
		TextView txtProName;
		View viewSelectedStatus;
	}
}
