/*
 * Shows the signed-in user's diaries in a list and opens the chosen one for editing. onCreate
 * builds the request helper, initView binds the list to an adapter over the shared diaryList, and
 * loadData fetches the diaries and hands them to handleData. Tapping a row opens
 * CreateDiaryActivity with request code 2 and keeps that diary's id in diaryBookId. A RESULT_OK
 * answer for code 2 then opens DiaryBookDetailActivity with the same id. Pull-to-refresh and
 * load-more are both turned off, so the list is filled by the single load started in onCreate.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.member.diary.publish.diary.CreateDiaryActivity;
import com.priderex.adapter.member.MyDiaryAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Diary;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

public class DiaryBookListActivity extends Activity{
	
	View viewBack;
	XListView xlvDiary;
	
	private List<Diary> diaryList = new ArrayList<Diary>();
	private AsyncNetRequest asyncRequest;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_diary_book);
		setContentView(R.layout.member_dynamic);
		
		asyncRequest = new AsyncNetRequest(this);
		
		// initView must run before loadData, because handleData calls notifyDataSetChanged on the
		// adapter that initView creates.
		initView();
		loadData();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.txt_title)).setText("我的日记");
		viewBack = findViewById(R.id.img_back);
		
		xlvDiary = (XListView) findViewById(R.id.xlv);
		xlvDiary.setPullRefreshEnable(false);
		xlvDiary.setPullLoadEnable(false);
		adapter = new MyDiaryAdapter(this);
		// The adapter is given the same list object that handleData appends to, so notifying it
		// after addAll is enough to show the new rows.
		adapter.setDiaryList(diaryList);
		xlvDiary.setAdapter(adapter);
		
		setListener();
	}
	
	private void setListener() {
		//返回
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击单个日记
		xlvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到该日记编辑页面
				turnToDetail(position);
			}
		});
	}
	
	MyDiaryAdapter adapter;
	String diaryBookId;
	private void turnToDetail(int position) {
		Intent intent = new Intent(this, CreateDiaryActivity.class);
		// One is subtracted from the clicked position to index diaryList, so the row at position 1
		// maps to diaryList.get(0). The id is kept in a field because onActivityResult needs it
		// after the editor returns.
		diaryBookId = diaryList.get(position - 1).getId();
		intent.putExtra("id", diaryBookId);
		intent.putExtra("uid", diaryList.get(position - 1).getUserId());
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 获取所有日记本
	 */
	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getAllDiarys&sign=&sign=" + Global.getUser().getSign();
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			// handleResult stores the response here and refreshView reads it later, so the status
			// check sees the response only if handleResult ran first.
			String result;
			@Override
			public void handleResult(String result) {
				this.result = result;
			}
			@Override
			public void requestFail() {}
			@Override
			public void refreshView() {
				// The response is parsed only when CreateData.getStatus returns 0; any other
				// status leaves the list as it was.
				if (CreateData.getStatus(result) == 0) {
					handleData(result);
				}
			}
		});
	}
	
	private void handleData(String result) {
		List<Diary> newDiaryList = CreateData.getMyDiaryList(result);
		// New diaries are appended rather than replacing the list. The empty-data toast appears
		// only when nothing is in the list after the append.
		diaryList.addAll(newDiaryList);
		adapter.notifyDataSetChanged();
		
		if (diaryList.size() == 0) {
			DisplayUtil.showToast(this, "暂无数据");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the editor started by turnToDetail uses code 2, and only a RESULT_OK reply from it
		// leads on to the detail screen.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, DiaryBookDetailActivity.class);
			intent.putExtra("id", diaryBookId);
			startActivity(intent);
		}
	}
}
