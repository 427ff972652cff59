/*
 * Shows a feed of member activity entries with operator, action, date, content and a photo, each
 * row reusing its child views through a holder kept in its tag. setDynamicList has to run before
 * the list asks for rows, because getCount and getView read dynamicList, which starts null.
 */
package com.priderex.adapter.member;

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
import com.priderex.model.Dynamic;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ListView listView;
	private List<Dynamic> dynamicList;

	public DynamicAdapter(Context mContext, ListView listView) {
		inflater = LayoutInflater.from(mContext);
		this.listView = listView;
	}

	/**
	 * Stores the caller's list reference, so later edits to it show after notifyDataSetChanged.
	 */
	public void setDynamicList(List<Dynamic> dynamicList) {
		this.dynamicList = dynamicList;
	}

	@Override
	public int getCount() {
		return dynamicList.size();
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
			item = new Item();
			convertView = inflater.inflate(R.layout.member_dynamic_item, null);
			item.txtOperator = (TextView) convertView.findViewById(R.id.txt_name);
			item.txtAction = (TextView) convertView.findViewById(R.id.txt_type);
			item.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			item.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			item.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		Dynamic dynamic = dynamicList.get(position);
		item.txtOperator.setText(dynamic.getOperator());
		item.txtAction.setText(dynamic.getAction());
		item.txtDate.setText(dynamic.getDate());
		item.txtContent.setText(dynamic.getContent());
		// Passes Global.icon_nophoto to the loader along with the entry's photo URL.
		Global.imgLoader.loadDrawable(dynamic.getPhotoUrl(), item.imgPhoto, Global.icon_nophoto);
		return convertView;
	}

	class Item {
		TextView txtOperator;
		TextView txtAction;
		TextView txtDate;
		TextView txtContent;
		ImageView imgPhoto;
	}

}
