/*
 * Lists the signed-in user's diaries ten per page, using a footer row instead of XListView's own
 * pull features, which are both turned off. onCreate adds the footer and loads page 1; tapping the
 * enabled footer shows its progress bar and loads the next page. handleData appends each page to
 * diaryList, which the adapter shares, and either re-enables the footer or removes it after a
 * short page. Tapping a row opens DiaryBookDetailActivity with that diary's id and user id.
 */
package com.priderex.activity.member.diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.adapter.member.MyDiaryAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Diary;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：我的日记 
 *
 */
public class MyDiaryActivity extends Activity {
	
	View viewBack;
	XListView xlvDiary;
	MyDiaryAdapter adapter;
	
	private int pageNo = 1;
	private AsyncNetRequest asyncRequest;
	private List<Diary> diaryList = new ArrayList<Diary>();
	/**
	 * Starts disabled so it can't be tapped while the first page loads; it is enabled again after
	 * a full page or a failure.
	 */
	private View footerView; //foot view
	private TextView txtMore; //footview的“加载更多”
	private LinearLayout loadProgressBar; //加载进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_dynamic);
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.txt_title)).setText("我的日记");
		viewBack = findViewById(R.id.img_back);
		xlvDiary = (XListView)findViewById(R.id.xlv);
		
		xlvDiary.setPullRefreshEnable(false);
		xlvDiary.setPullLoadEnable(false);
		footerView = getFooterView();
		// Added with no data object and as not selectable, so taps on it are handled by its own
		// click listener, not the item listener.
		xlvDiary.addFooterView(footerView, null, false);
		
		adapter = new MyDiaryAdapter(this);
		adapter.setDiaryList(diaryList);
		xlvDiary.setAdapter(adapter);
		
		setListener();
	}
	
	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		xlvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts the clicked position down by one before indexing diaryList.
				turnToDetail(position-1);
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private View getFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabling first stops a second tap from sending another request for the same
				// page.
				view.setEnabled(false);
				loadData();
			}
		});
		return view;
	}
	
	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getDiary&sign=" + 
						Global.getUser().getSign() + "&pageSize=10&page=" + pageNo;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			String result;
			@Override
			public void handleResult(String result) {
				this.result = result;
			}

			@Override
			public void requestFail() {
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				DisplayUtil.showToast(MyDiaryActivity.this, "加载失败");
			}

			@Override
			public void refreshView() {
				// A non-zero status is handled like a network failure: the footer returns to its
				// "more" state and a toast reports it. pageNo is unchanged, so a retry asks for
				// the same page.
				if(CreateData.getStatus(result) != 0) {
					requestFail();
					return;
				}
				pageNo++;
				handleData(result);
			}
		});
	}
	
	private void turnToDetail(int position) {
		Diary diary = diaryList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, DiaryBookDetailActivity.class);
		intent.putExtra("id", diary.getId());
		intent.putExtra("uid", diary.getUserId());
		startActivity(intent);
	}
	
	private void handleData(String result) {
		List<Diary> list = CreateData.getMyDiaryList(result);
		// Fewer than 10 diaries marks the last page and the footer is removed; 4 diaries on page 1
		// removes it straight away.
		if(list.size() < 10) {
			xlvDiary.removeFooterView(footerView);
		} else {
			txtMore.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
			footerView.setEnabled(true);
		}
		diaryList.addAll(list);
		adapter.notifyDataSetChanged();
		if(diaryList.size() == 0)
			DisplayUtil.showToast(this, "暂无数据");
	}

}
