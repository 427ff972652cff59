/*
 * Two-level adapter over a project list: groups are the projects and children are each project's
 * getChildProjects list. Group and child rows both go through getRow with one layout and differ
 * only in background color, so a row view recycled from either level can serve the other.
 */
package com.priderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.model.Project;

import java.util.List;

/**
 * 医院列表的项目筛选：一级为项目，二级为其子项目(getChildProjects)
 */
public class ProInHosExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Set before the list is shown; every project needs a non-null child list, since
	 * getChildrenCount and getChild call size and get on it.
	 */
	private List<Project> projectList;

	public ProInHosExpandAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setProjectList(List<Project> projectList) {
		this.projectList = projectList;
	}

	@Override
	public int getGroupCount() {
		return projectList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return projectList.get(groupPosition).getChildProjects().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return projectList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return projectList.get(groupPosition).getChildProjects().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which change when the list changes, so hasStableIds returns
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getRow((Project) getGroup(groupPosition), convertView, R.color.white);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return getRow((Project) getChild(groupPosition, childPosition), convertView,
				R.color.hospital_pro_item_selected_bg);
	}

	/**
	 * 一级和二级共用一行布局，只以背景色区分
	 */
	private View getRow(Project project, View convertView, int bgColorId) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hospital_pro_parent_item, null);
			// Hidden only when a row is first inflated; a recycled row keeps whatever visibility
			// it already had.
			convertView.findViewById(R.id.view_selected_status).setVisibility(View.INVISIBLE);
		}
		((TextView) convertView.findViewById(R.id.txt_project_name)).setText(project.getName());
		// Set on every call, because a recycled view may come from the other level.
		convertView.setBackgroundResource(bgColorId);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All children accept clicks.
		return true;
	}
}
