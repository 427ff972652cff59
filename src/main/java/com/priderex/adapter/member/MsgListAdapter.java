/*
 * Renders the private-message conversation list: sender, last message, last update time, an
 * unread-count badge and the sender's photo. Rows reuse their child views through a holder in the
 * view tag. setMsgList must be called before the list asks for rows, because msgList starts null.
 */
package com.priderex.adapter.member;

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
import com.priderex.model.PrivateMsg;

import java.util.List;

public class MsgListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<PrivateMsg> msgList;
	ListView listView;

	public MsgListAdapter(Context mContext, ListView listView) {
		inflater = LayoutInflater.from(mContext);
		this.listView = listView;
	}

	public void setMsgList(List<PrivateMsg> msgList) {
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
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
			convertView = inflater.inflate(R.layout.member_msglist_item, null);
			item = new Item();
			item.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			item.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			item.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			item.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			item.txtCount = (TextView) convertView.findViewById(R.id.txt_count);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		PrivateMsg msg = msgList.get(position);
		item.txtName.setText(msg.getSender());
		item.txtDate.setText(msg.getLastUpdate());
		item.txtContent.setText(msg.getLastContent());
		// The badge is reset on every bind for recycled rows. A count of 0 or less hides it with
		// INVISIBLE, which keeps its space; 1 to 99 shows the number, so 5 shows 5; anything above
		// 99 shows 99+, so 150 shows 99+.
		if (msg.getCount()>0) {
			item.txtCount.setVisibility(View.VISIBLE);
			if (msg.getCount()>99) {
				item.txtCount.setText("99+");
			} else {
				// Concatenating with an empty string turns the count into a CharSequence; setText
				// with a bare int would look it up as a string resource id.
				item.txtCount.setText(""+msg.getCount());
			}
		} else {
			item.txtCount.setVisibility(View.INVISIBLE);
		}
		Global.imgLoader.loadDrawable(msg.getSenderPhotoUrl(), item.imgPhoto, Global.icon_nophoto);
		return convertView;
	}

	class Item {
		ImageView imgPhoto;
		TextView txtName;
		TextView txtContent;
		TextView txtDate;
		TextView txtCount;
	}
}
