/*
 * Lists a member's favourites by title, each with a delete icon. Tapping the icon sends a delete
 * request through AsyncNetRequest, carrying the user's sign and the favourite's id. When the
 * reply's status is 0, the favourite is removed from the list and the rows redraw; otherwise the
 * server's error message is shown as a toast. setFavouriteList must be called before the list asks
 * for rows.
 */
package com.priderex.adapter.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Favourite;

import java.util.List;

public class FavouriteAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	private List<Favourite> favouriteList;
	private AsyncNetRequest asyncRequest;

	public FavouriteAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		asyncRequest = new AsyncNetRequest(context);
	}

	public void setFavouriteList(List<Favourite> favouriteList) {
		this.favouriteList = favouriteList;
	}

	@Override
	public int getCount() {
		return favouriteList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_favourite_item, null);
			item = new Item();
			item.txtName = (TextView) convertView.findViewById(R.id.txt_title);
			item.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		Favourite favourite = favouriteList.get(position);
		item.txtName.setText(favourite.getTitle());

		// The listener is set on each bind, so the position it passes to del matches the row's
		// current item rather than the one a recycled row showed earlier.
		item.imgDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del(position);
			}
		});

		return convertView;
	}

	private void del(final int position) {
		// 记住要删的收藏本身，回复到达时它的位置可能已变
		final Favourite favourite = favouriteList.get(position);
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=delFavorite&sign=" + Global.getUser().getSign()
				+ "&id=" + favourite.getId();
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {

			// handleResult fills this field and refreshView reads it, so refreshView relies on
			// handleResult having run first for the same reply.
			private String result;

			@Override
			public void handleResult(String response) {
				result = response;
			}

			@Override
			public void requestFail() {
				DisplayUtil.showToast(context, "删除失败");
			}

			@Override
			public void refreshView() {
				int status = CreateData.getStatus(result);
				if (status == 0) {
					delSuccess(favourite);
				} else {
					DisplayUtil.showToast(context, CreateData.getErrorMsg(result));
				}
			}
		});
	}

	/**
	 * List.remove(Object) drops the first element equal to the favourite. notifyDataSetChanged
	 * then makes the list call getCount and getView again.
	 */
	private void delSuccess(Favourite favourite) {
		favouriteList.remove(favourite);
		DisplayUtil.showToast(context, "删除成功");
		notifyDataSetChanged();
	}

	class Item {
		TextView txtName;
		ImageView imgDel;
	}
}
