/*
 * Lists projects by name, each with its own icon to the left of the text, and marks one row as
 * selected with a highlight color and a visible arrow. The selected row is the position given to
 * setCurrentPosition, which is 0 until it is set. A change shows only when the rows are bound
 * again.
 */
package com.priderex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.model.Project;

import java.util.List;

public class DiaryProjectAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Project> projectList;
	private Resources rescoure;
	private int currentPosition;

	public DiaryProjectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		rescoure = context.getResources();
	}
	
	public void setProjectList(List<Project> projectList) {
		this.projectList = projectList;
	}
	
	public void setCurrentPosition(int position) {
		this.currentPosition = position;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.diary_search_by_project_item, null);
			item = new Item();
			item.txtName = (TextView) convertView.findViewById(R.id.txt_project_name);
			item.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		item.txtName.setText(projectList.get(position).getName());
		Drawable proIcnDrawable = rescoure.getDrawable(projectList.get(position).getIcnDrawableId());
		// setCompoundDrawables draws a drawable only within bounds already set, so the icon is
		// sized to its minimum width and height first.
		proIcnDrawable.setBounds(0, 0, proIcnDrawable.getMinimumWidth(), proIcnDrawable.getMinimumHeight());
		item.txtName.setCompoundDrawables(proIcnDrawable, null, null, null);
		// Both branches set the color and the arrow, since a recycled row may still carry the
		// other state.
		if (position == currentPosition) {
			item.txtName.setTextColor(rescoure.getColor(R.color.home_prefer_limit_time_txt));
			item.imgArrow.setVisibility(View.VISIBLE);
		} else {
			item.txtName.setTextColor(rescoure.getColor(R.color.home_show_all_txt));
			// INVISIBLE rather than GONE keeps the arrow's space in the layout.
			item.imgArrow.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	class Item {
		TextView txtName;
		ImageView imgArrow;
	}
}
