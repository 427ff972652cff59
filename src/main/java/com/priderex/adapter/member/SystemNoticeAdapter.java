/*
 * Shows system notices as rows of title, content and time text, with no images or click handling.
 * Each row's child views are looked up once and kept in a holder in the view tag.
 * setSystemNoticeList must run before the list asks for rows, because systemNoticeList starts
 * null.
 */
package com.priderex.adapter.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.model.SystemNotice;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<SystemNotice> systemNoticeList;

	public SystemNoticeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setSystemNoticeList(List<SystemNotice> systemNoticeList) {
		this.systemNoticeList = systemNoticeList;
	}

	@Override
	public int getCount() {
		return systemNoticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds a row only when no recycled view is offered. It then sets all three texts from the
	 * notice at position, overwriting whatever a reused row showed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_notice_item, null);
			item = new Item();
			item.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			item.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			item.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		SystemNotice systemNotice = systemNoticeList.get(position);
		item.txtTitle.setText(systemNotice.getTitle());
		item.txtTime.setText(systemNotice.getStrTime());
		item.txtContent.setText(systemNotice.getContent());

		return convertView;
	}

	class Item {
		TextView txtTitle;
		TextView txtContent;
		TextView txtTime;
	}
}
