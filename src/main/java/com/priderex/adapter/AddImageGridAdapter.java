/*
 * Backs a grid of picked pictures that ends in an add cell with a fixed icon. Entries that already
 * hold a bitmap show at once. The others start hidden while one background thread fetches the
 * MediaStore micro thumbnail for their id, rotates it and posts it to a Handler on the thread that
 * bound the row. That handler shows it only if the row still holds the same picture, then stores
 * the bitmap in the entry so later binds skip the load. setMaxPicCount removes the add cell once
 * the list reaches the cap.
 */
package com.priderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.priderex.activity.R;
import com.priderex.core.PictureManageUtil;
import com.priderex.model.BitmapOrId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddImageGridAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;  
	private List<BitmapOrId> imageList = new ArrayList<BitmapOrId>();
	
	private Context context;
	private Bitmap addImage;
	/**
	 * One worker thread, so thumbnails are fetched one at a time in the order the rows were bound.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	private int type = 1; // 1 uses the grid_add_image_item look, any other value the create_diary one
	/**
	 * -1 means there is no cap on the number of pictures.
	 */
	private int maxCount = -1;
	
	public AddImageGridAdapter(Context context, List<BitmapOrId> imageList, int type){
		this.imageList = imageList;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.type = type;
		int drawId = R.drawable.c_add_photo;
		if (type != 1)
			drawId = R.drawable.create_diary_add_pic;
		addImage = BitmapFactory.decodeResource(context.getResources(), drawId);
	}

	@Override
	public int getCount() {
		// With a cap of 9, eight pictures give 9 cells with the add cell last, while nine pictures
		// give 9 cells and no add cell.
		if (maxCount != -1 && imageList.size() >= maxCount)
			return imageList.size();
		return imageList.size() + 1;
	}
	
	public void setMaxPicCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyView view;
		if(convertView == null){
			view = new MyView();
			if (type == 1)
				convertView = mInflater.inflate(R.layout.grid_add_image_item, null);
			else
				convertView = mInflater.inflate(R.layout.create_diary_add_pic_grid_item, null);
			view.image = (ImageView) convertView.findViewById(R.id.image);
			view.imgButton = (ImageButton) convertView.findViewById(R.id.image_del);
			convertView.setTag(view);
		}else{
			view = (MyView) convertView.getTag();
		}
		// Both views carry the position so the thumbnail handler can tell whether this recycled
		// row still shows the same slot.
		view.imgButton.setTag(position);
		view.image.setTag(position);	
		// The slot just past the last picture is the add cell, which has no delete button.
		if(position == imageList.size()){
			view.imgButton.setVisibility(View.INVISIBLE);
			view.image.setVisibility(View.VISIBLE);
			view.image.setImageBitmap(addImage);
		}else{
			view.imgButton.setVisibility(View.VISIBLE);
			if (imageList.get(position).isBit()) {
				view.image.setVisibility(View.VISIBLE);
				view.image.setImageBitmap(imageList.get(position).getBit());
			} else {
				// Until the thumbnail arrives the row hides both the image and its delete button,
				// so a recycled row shows neither the previous picture nor a button for it.
				view.image.setVisibility(View.INVISIBLE);
				view.imgButton.setVisibility(View.INVISIBLE);
				final MyView holder = view;
				final String path = imageList.get(position).getPath();
				final long id = imageList.get(position).getId();
				// shows the loaded thumbnail only if the view still belongs to the same position and
				// that position still holds the same picture (a pick deleted meanwhile is dropped)
				Handler handler = new Handler() {
					public void handleMessage(Message message) {
						if (message.getData().getString("name").equals(holder.image.getTag()+"")
								&& position < imageList.size() && path.equals(imageList.get(position).getPath())) {
							holder.image.setVisibility(View.VISIBLE);
							holder.imgButton.setVisibility(View.VISIBLE);
							holder.image.setImageBitmap((Bitmap)message.obj);
							// The name equals this row's position, so the entry is replaced in
							// place with one that keeps the id and path and adds the bitmap; the
							// next bind takes the bitmap branch instead of loading again.
							int location = Integer.parseInt(message.getData().getString("name"));
							BitmapOrId bitmapOrId = new BitmapOrId(imageList.get(location).getId(),
									imageList.get(location).getPath(), (Bitmap)message.obj);
							imageList.remove(location);
							imageList.add(location, bitmapOrId);
							
						}
					};
				};
				service.submit(new Runnable() {

					@Override
					public void run() {
						// Runs off the main thread; the micro thumbnail is rotated by the angle
						// PictureManageUtil reports for the file path before it is handed back.
						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
								MediaStore.Images.Thumbnails.MICRO_KIND, null);
						int rotate = PictureManageUtil.getCameraPhotoOrientation(path);
						bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
						Message message = handler.obtainMessage(0, bitmap);
						
						Bundle data = new Bundle();
						// The position travels as a string because the handler compares it with
						// the image view's tag turned into a string, e.g. "3" against tag 3.
						data.putString("name", position+"");
						message.setData(data);
						handler.sendMessage(message);
					}
				});
			}
		}
		return convertView;
	}

	private class MyView{
		private ImageView image;
		private ImageButton imgButton;
	}
}
