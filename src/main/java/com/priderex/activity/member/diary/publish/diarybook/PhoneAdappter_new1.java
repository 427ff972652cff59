/*
 * Backs a photo grid in which each cell shows a thumbnail of a PhotoInfo and a selected or
 * unselected mark taken from isChoose. Thumbnails load one at a time on a single-thread executor
 * and are rotated by the photo's camera orientation. Each is handed back to the UI thread through
 * a Handler made for that cell, then cached by position in an LRU cache capped by byte size.
 * refreshView redraws only the selection mark of one cell, and shutdown stops the loader thread
 * when the screen is destroyed.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.priderex.activity.R;
import com.priderex.core.PictureManageUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhoneAdappter_new1 extends BaseAdapter {

	private GridView gridView;
	private List<PhotoInfo> list;
	private LayoutInflater minflater;
	private Context context;
	
	/**
	 * A single thread runs thumbnail loads one after another, in the order getView submits them.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	
	/**
	 * The capacity is in the units sizeOf returns. For example, a 96x96 ARGB_8888 thumbnail with
	 * 384 row bytes counts 384*96 = 36864, so about 28 of them fit.
	 */
	private LruCache<String, Bitmap> photoCache = new LruCache<String, Bitmap>(1024*1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// 按字节计, 与1MB的上限一致
			return value.getRowBytes() * value.getHeight();
		}
	};
	
	public PhoneAdappter_new1(Context context, List<PhotoInfo> list,
			GridView gridView) {
		this.list = list;
		minflater = LayoutInflater.from(context);
		this.gridView = gridView;
		this.context = context;
	}

	// 页面销毁时结束加载缩略图的线程
	public void shutdown() {
		service.shutdown();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 刷新界面
	public void refreshView(int index) {

		int visiblePos = gridView.getFirstVisiblePosition(); // 屏幕看到的第一个子View
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible position. For example, index 12 with first visible position 9 reads
		// child 3. The cell must be on screen, or view is null.
		View view = gridView.getChildAt(index - visiblePos);
		MyView photo = (MyView) view.getTag();
		boolean flag = list.get(index).isChoose();
		photo.selectImg.setImageResource(flag ? R.drawable.image_selected_icon
				: R.drawable.image_unselected_icon);
	}

	private class MyView {
		private ImageView img;
		private ImageView selectImg;
	}

	@SuppressLint({ "HandlerLeak", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyView view;
		if (convertView == null) {
			view = new MyView();
			convertView = minflater.inflate(
					R.layout.list_album_gridview_item, null);
			view.selectImg = (ImageView) convertView
					.findViewById(R.id.photo_select);
			view.img = (ImageView) convertView
					.findViewById(R.id.photo_img_view);
			convertView.setTag(view);
		} else {
			view = (MyView) convertView.getTag();
		}

		// The tags are rewritten on every bind, including recycled cells, so a pending thumbnail
		// can tell whether the cell still shows its position.
		view.selectImg.setTag("select_" + position);
		view.img.setTag("image_" + position);
		final PhotoInfo photoInfo = list.get(position);
		
		// The cache key is the position as a string, so a cached thumbnail is tied to a grid
		// position, not to an image id.
		if (photoCache.get(position + "") == null) {
			view.img.setImageResource(R.drawable.default_photo);
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					// The bitmap is dropped when the cell's tag no longer matches the tag sent
					// with the message, which happens when a recycled cell was rebound to another
					// position while the thumbnail loaded.
					if (msg.getData().getString("name").equals(view.img.getTag())) {
						view.img.setImageBitmap((Bitmap) msg.obj);
					}
				};
			};
			// 加载图片
			service.submit(new Runnable() {
				public void run() {
					Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), photoInfo.getImage_id(),
	                          MediaStore.Images.Thumbnails.MICRO_KIND, null);
					int rotate = PictureManageUtil.getCameraPhotoOrientation(photoInfo.getPath_absolute());
					bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
					Message msg = handler.obtainMessage(0, bitmap);
					Bundle bundle = new Bundle();
					bundle.putString("name", "image_" + position);
					msg.setData(bundle);
					handler.sendMessage(msg);
					// The bitmap is cached only after the message is sent. If the same position
					// binds again before this line runs, a second load is submitted.
					photoCache.put(position + "", bitmap);
				};
			});
		} else {
			view.img.setImageBitmap(photoCache.get(position + ""));
		}
		boolean flag = list.get(position).isChoose();
		view.selectImg.setImageResource(flag ? R.drawable.image_selected_icon
				: R.drawable.image_unselected_icon);
		return convertView;
	}
}
