/*
 * Lists the member's preferential offers: title, hospital name, offer period, publish date, a
 * status button and a picture loaded through Global.imgLoader. Rows reuse their child views
 * through a holder in the view tag. setPrefList must run before the list asks for rows, because
 * prefList starts null.
 */
package com.priderex.adapter.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Preferential;

import java.util.List;

public class MyPrefAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Preferential> prefList;
	ListView listView;

	public MyPrefAdapter(Context mContext, ListView listView) {
		inflater = LayoutInflater.from(mContext);
		this.listView = listView;
	}

	public void setPrefList(List<Preferential> prefList) {
		this.prefList = prefList;
	}

	@Override
	public int getCount() {
		return prefList.size();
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
			convertView = inflater.inflate(R.layout.member_pref_item, null);
			item = new Item();
			item.imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
			item.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			item.txtHospitalName = (TextView) convertView.findViewById(R.id.txt_hospital);
			item.txtPrefTime = (TextView) convertView.findViewById(R.id.txt_pref_time);
			item.txtPublishTime = (TextView) convertView.findViewById(R.id.txt_publish_time);
			item.btnStatus = (Button) convertView.findViewById(R.id.btn_status);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		Preferential pref = prefList.get(position);
		item.txtTitle.setText(pref.getTitle());
		item.txtHospitalName.setText(pref.getHospitalName());
		// The period is the start and end joined by a tilde, so a start of A and an end of B shows
		// A~B.
		item.txtPrefTime.setText(pref.getStartTime() + "~" + pref.getEndTime());
		item.txtPublishTime.setText(pref.getCreateDate());
		// Only an isEnded of 0 counts as running; it enables the button and sets the first label.
		// Any other value disables the button and sets the second label. Both branches run on
		// every bind, so a recycled button never keeps a stale state.
		if (pref.getIsEnded() == 0) {
			item.btnStatus.setEnabled(true);
			item.btnStatus.setText("进行中");
		} else {
			item.btnStatus.setEnabled(false);
			item.btnStatus.setText("已结束");
		}

		Global.imgLoader.loadDrawable(pref.getPhotoUrl(), item.imgPic);
		return convertView;
	}

	class Item {
		ImageView imgPic;
		TextView txtTitle;
		TextView txtHospitalName;
		TextView txtPrefTime;
		TextView txtPublishTime;
		Button btnStatus;
	}
}
