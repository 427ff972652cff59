/*
 * Lets the user pick photos from a grid of one album and returns the picks to the album screen.
 * The album's PhotoInfo list arrives as a serializable intent extra; each tap handled in onClick
 * toggles a photo's choose flag and keeps photoList, indexList and chooseNum in step, within
 * maxPicCount. Finishing turns photoList into PhotoItem objects in selection order, sets them as
 * the result of Activity_album.act and closes both screens.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.priderex.activity.R;
import com.priderex.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class Activity_photo extends Activity implements View.OnClickListener{
	private PhoneAdappter_new1 adapter;
	private List<PhotoInfo> list;
	private GridView gv;
	private TextView tv;
	private View viewBack;
	private View viewFinish;
	/**
	 * Always equal to photoList.size(), and shown in the top text.
	 */
	private int chooseNum = 0;
	/**
	 * Grid positions of the chosen photos, in the same order as photoList, so a slot found here is
	 * the same slot in photoList.
	 */
	private ArrayList<Integer> indexList = new ArrayList<Integer>();
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

	/**
	 * 允许最大选择的图片个数
	 */
	private int maxPicCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_gridview);
		// -1 when the extra is absent, which onClick treats as no limit.
		maxPicCount = getIntent().getIntExtra("maxPicCount", -1);
		tv = (TextView)findViewById(R.id.top_text);
		gv = (GridView)findViewById(R.id.photo_gridview);
		tv.setText("选中"+chooseNum+"个");
		PhotoSerializable photoSerializable=(PhotoSerializable) getIntent().getSerializableExtra("list");
		list = new ArrayList<PhotoInfo>();
		list.addAll(photoSerializable.getList());
		adapter = new PhoneAdappter_new1(this,list,gv);
		gv.setAdapter(adapter);
		viewBack = findViewById(R.id.img_back);
		viewFinish = findViewById(R.id.img_finish);

		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viewFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoItem> fileNamesList=new ArrayList<PhotoItem>();
				for(int i=0;i<photoList.size();i++){
					PhotoInfo info=photoList.get(i);
					PhotoItem item=new PhotoItem(info.getImage_id()
							,info.getPath_absolute());
					fileNamesList.add(item);
				}
				Intent it=new Intent();
				it.putParcelableArrayListExtra("fileNames", fileNamesList);
				// The result is set on the album activity, so it reaches that activity's caller;
				// this screen then closes as well.
				Activity_album.act.setResult(RESULT_OK, it);
				Activity_album.act.finish();
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.shutdown();
	}
	
	/**
	 * Gives the same result as the two listeners set in onCreate, chosen by view id.
	 */
	public void onTopClick(View view){
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_finish:
			ArrayList<PhotoItem> fileNamesList=new ArrayList<PhotoItem>();
			for(int i=0;i<photoList.size();i++){
				PhotoInfo info=photoList.get(i);
				PhotoItem item=new PhotoItem(info.getImage_id()
						,info.getPath_absolute());
				fileNamesList.add(item);
			}
			Intent it=new Intent();
			it.putParcelableArrayListExtra("fileNames", fileNamesList);
			Activity_album.act.setResult(RESULT_OK, it);
			Activity_album.act.finish();
			finish();
			break;
		default:
			break;
		}
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored.
		if(v.getTag()!=null){
			int position;
			if(v.getTag().toString().startsWith("select")){
				// Tags starting with select carry the grid index after their first seven
				// characters, others after six; for example "select_12" gives 12.
				position = Integer.parseInt(v.getTag().toString().substring(7));
			} else {
				position = Integer.parseInt(v.getTag().toString().substring(6));
			}
			if(list.get(position).isChoose()){
				list.get(position).setChoose(false);
				// indexOf finds this position's slot in indexList, which is the same slot in
				// photoList, so that entry is removed by index.
				photoList.remove(indexList.indexOf(position));
				// The Integer cast makes remove match by value; with a plain int it would remove
				// by index.
				indexList.remove((Integer)position);
				chooseNum -- ;
			} else {
				// At the limit a toast is shown and the selection stays unchanged.
				if (maxPicCount != -1 && chooseNum == maxPicCount) {
					Toast.makeText(this, "最多选择" + maxPicCount + "张图片!",
							Toast.LENGTH_SHORT).show();
				} else {
					list.get(position).setChoose(true);
					indexList.add(position);
					photoList.add(list.get(position));
					chooseNum ++ ;
				}
			}
			tv.setText("选中"+chooseNum+"个");
			// Only the tapped cell is redrawn.
			adapter.refreshView(position);
		}
	}

}
