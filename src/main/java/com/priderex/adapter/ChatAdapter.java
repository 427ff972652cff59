/*
 * Binds a chat history to rows in two layouts: messages whose sender id matches the signed-in user
 * use the right layout and that user's photo, and all others use the left layout and the icon
 * given to setUserIcon. setDateList must be called before the list is shown, since the count and
 * every bind read that list.
 */
package com.priderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Chat;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	
	private List<Chat> chatList;
	private LayoutInflater inflater;
	private final int LEFT = 0;
	private final int RIGHT = 1;
	private String icon;

	public ChatAdapter(Context context, int picWidth, int picHeight) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setDateList(List<Chat> chatList) {
		this.chatList = chatList;
	}
	
	public void setUserIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public int getCount() {
		return chatList.size();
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
	public int getViewTypeCount() {
		// Two view types let the list recycle left and right rows separately, so a convertView
		// handed in always has the layout for the row's type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 or 1, inside the range 0 to getViewTypeCount() - 1 that the list requires.
		return chatList.get(position).getFid().equals(Global.getUser().getUserId()) ? RIGHT : LEFT;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Item item;
		if (convertView == null) {
			item = new Item();
			switch (type) {
			case LEFT:
				convertView = inflater.inflate(R.layout.member_chat_list_item_left, null);
				item.time = (TextView) convertView.findViewById(R.id.time);
				item.content = (TextView) convertView.findViewById(R.id.content);
				item.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(item);
				break;
			case RIGHT:
				convertView = inflater.inflate(R.layout.member_chat_list_item_right, null);
				item.time = (TextView) convertView.findViewById(R.id.time);
				item.content = (TextView) convertView.findViewById(R.id.content);
				item.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(item);
				break;
			}
		} else {
			item = (Item) convertView.getTag();
		}
		Chat chat = chatList.get(position);
		
		item.time.setVisibility(View.VISIBLE);
		// A time equal to the previous message's is hidden, so with times 10:00, 10:00, 10:05 only
		// rows 0 and 2 show a time; visibility is reset first because a recycled row may arrive
		// hidden.
		if (position > 0 && chat.getTime().equals(chatList.get(position - 1).getTime()))
			item.time.setVisibility(View.GONE);
		item.time.setText(chat.getTime());
		item.content.setText(chat.getContent());
		
		switch (type) {
		case LEFT:
			Global.imgLoader.loadDrawable(icon, item.icon);
			break;
		case RIGHT:
			Global.imgLoader.loadDrawable(Global.getUser().getPhotoUrl(), item.icon);
			break;
		}

		return convertView;
	}
	
	class Item {
		TextView time;
		TextView content;
		ImageView icon;
	}
}
