/*
 * Lists the device's photo albums built from the MediaStore image table, each row showing the
 * album name, its photo count and a thumbnail of its newest photo. All images are read once in
 * onCreate and grouped by bucket name into albums and albumNames; the adapter and the click
 * handler only read those two structures. Tapping a row wraps that album's photo list in a
 * PhotoSerializable and passes it, with maxPicCount, to Activity_photo.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.PictureManageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 手机相册列表。点击相册进入Activity_photo选图，选好后Activity_photo通过act把结果返回给启动者并关闭本页
 */
public class Activity_album extends Activity {
	/**
	 * Holds the most recent instance and is overwritten on each onCreate.
	 */
	public static Activity act;

	/**
	 * Passed unchanged to Activity_photo; -1 when the starting Intent has no "maxPicCount" extra.
	 */
	private int maxPicCount;
	// 相册名按第一次出现的顺序(最新的照片在前)
	private List<String> albumNames = new ArrayList<String>();
	/**
	 * Bucket name to its photos, newest first; every list has at least one entry, because a list
	 * is created only when a photo is added to it.
	 */
	private Map<String, List<PhotoInfo>> albums = new HashMap<String, List<PhotoInfo>>();
	/**
	 * One background thread, so cover thumbnails are produced one at a time, in the order rows ask
	 * for them.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		act = this;
		maxPicCount = getIntent().getIntExtra("maxPicCount", -1);
		// Runs before the adapter is set, so getCount sees the full album list; the query runs on
		// the main thread.
		loadAlbums();

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvAlbum = (ListView) findViewById(R.id.lv_album);
		lvAlbum.setAdapter(new AlbumAdapter());
		lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoSerializable photoSerializable = new PhotoSerializable();
				// position indexes albumNames, the same order the adapter shows.
				photoSerializable.setList(albums.get(albumNames.get(position)));
				Intent intent = new Intent(Activity_album.this, Activity_photo.class);
				intent.putExtra("list", photoSerializable);
				intent.putExtra("maxPicCount", maxPicCount);
				startActivity(intent);
			}
		});
	}

	/**
	 * 从媒体库读出所有图片，按所在相册(bucket_display_name)分组
	 */
	private void loadAlbums() {
		// Sorting by DATE_ADDED descending puts each album's newest photo first, and that first
		// photo becomes the cover.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// With no cursor both structures stay empty and the list shows no rows.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			PhotoInfo info = new PhotoInfo();
			info.setImage_id(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
			info.setPath_absolute(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			List<PhotoInfo> list = albums.get(name);
			if (list == null) {
				list = new ArrayList<PhotoInfo>();
				albums.put(name, list);
				albumNames.add(name);
			}
			list.add(info);
		}
		cursor.close();
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return albumNames.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(albumNames.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_album.this).inflate(R.layout.activity_album_item, null);
			}
			String name = albumNames.get(position);
			List<PhotoInfo> list = albums.get(name);
			((TextView) convertView.findViewById(R.id.txt_name)).setText(name);
			((TextView) convertView.findViewById(R.id.txt_count)).setText("(" + list.size() + ")");
			// 封面为相册第一张的缩略图，在后台线程取出后只显示到仍属于该相册的行上
			final ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_photo);
			final PhotoInfo cover = list.get(0);
			imgCover.setTag(cover.getPath_absolute());
			// Placeholder first, so a recycled row doesn't keep the previous album's cover while
			// the new one loads.
			imgCover.setImageResource(R.drawable.default_photo);
			service.submit(new Runnable() {
				@Override
				public void run() {
					// Micro thumbnail looked up by media id; it may be null, which rotateBitmap
					// passes through and the null check below skips.
					Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
							cover.getImage_id(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
					// Rotated by the file's EXIF angle so the cover stands upright; an EXIF
					// rotate-90 value turns it 90 degrees clockwise.
					final Bitmap bm = PictureManageUtil.rotateBitmap(bitmap,
							PictureManageUtil.getCameraPhotoOrientation(cover.getPath_absolute()));
					// Back to the UI thread through the view's handler, since views may only be
					// touched there.
					imgCover.post(new Runnable() {
						@Override
						public void run() {
							if (bm != null && cover.getPath_absolute().equals(imgCover.getTag())) {
								imgCover.setImageBitmap(bm);
							}
						}
					});
				}
			});
			return convertView;
		}
	}
}
