/*
 * Lists a hospital's diaries in a staggered list that pages forward as the user scrolls. Each
 * request asks the server for ten diaries by page number and the hospital id from the intent.
 * Results are appended to the end of the adapter. Only load-more is wired; pull-to-refresh is
 * turned off.
 */
package com.priderex.activity.hospital;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.StaggeredAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Diary;
import com.priderex.view.pla.XListView;
import com.priderex.view.pla.util.ImageFetcher;

import java.util.List;

public class DiaryList2Activity extends FragmentActivity implements XListView.IXListViewListener {

	StaggeredAdapter adapter;
	XListView xlv;
	private AsyncNetRequest asyncRequest;
	private String hospitalId;
	
	private ImageFetcher mImageFetcher;
	/**
	 * The next page to request. It starts at 1 and advances only after a successful response, so a
	 * failed page is asked for again on the next load-more.
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_diary_book);
		hospitalId = getIntent().getStringExtra("id");
		initView();
		loadData();
	}

	private void initView() {
		mImageFetcher = new ImageFetcher(this, 240);
		xlv = (XListView)findViewById(R.id.xlv);
		// Paging happens only through load-more at the bottom of the list.
		xlv.setPullRefreshEnable(false);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
		adapter = new StaggeredAdapter(this, xlv);
		adapter.setImageFetcher(mImageFetcher);
		xlv.setAdapter(adapter);
	}

	private void loadData() {
		asyncRequest = new AsyncNetRequest(this);
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPostGroups&pageSize=10&width=280&height=360&page=" + pageNo + "&hid="+ hospitalId;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			
			List<Diary> diaryList;
			
			@Override
			public void handleResult(String result) {
				// Kept in the callback until refreshView appends it to the adapter.
				diaryList = CreateData.getDiaryList(result);
			}
			
			@Override
			public void requestFail() {
				DisplayUtil.showToast(DiaryList2Activity.this, "加载失败");
				// Stops the loading footer so the user can try the same page again.
				xlv.stopLoadMore();
			}
			
			@Override
			public void refreshView() {
				xlv.stopLoadMore();
				// Moves to the next page before the new items are appended.
				pageNo++;
				adapter.addItemLast(diaryList);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets the image fetcher resume its work when the screen comes back.
		mImageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Left empty because pull-to-refresh is disabled in initView.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Every load-more requests the current pageNo.
		loadData();
	}

}
