/*
 * Shows the logged-in user's followed items in pages of 10 from the getFavorite endpoint. It
 * reuses the dynamic-list layout with the title set to "我的关注". As in the activity feed, the footer
 * is the only way to load another page. Each reply is appended through handleData when its status
 * is 0. A tapped row opens the hospital, diary or post it points to.
 */
package com.priderex.activity.member;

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
import com.priderex.activity.diary.DiaryDetailActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.adapter.member.FavouriteAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Favourite;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 *        我的关注列表
 *
 */
public class FavouriteListActivity extends Activity {

	FavouriteAdapter adapter;
	XListView xlvFavourite;
	View viewBack;
	private TextView txtMore;
	private LinearLayout loadProgressBar;
	private View footerView;
	private AsyncNetRequest asyncRequest;

	List<Favourite> favouriteList = new ArrayList<Favourite>();
	/**
	 * Next page to request; refreshView advances it for every reply, whatever its status.
	 */
	int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same layout as the activity feed; initView changes only its title text.
		setContentView(R.layout.member_dynamic);
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}
	
	private void initView() {
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		txtTitle.setText("我的关注");
		viewBack = findViewById(R.id.img_back);
		xlvFavourite = (XListView)findViewById(R.id.xlv);
		xlvFavourite.setPullRefreshEnable(false);
		xlvFavourite.setPullLoadEnable(false);		
		footerView = getFooterView();
		// Added disabled (see getFooterView) and as not selectable, so it cannot be tapped before
		// the first page arrives.
		xlvFavourite.addFooterView(footerView, null, false);
		adapter = new FavouriteAdapter(this);
		adapter.setFavouriteList(favouriteList);			
		xlvFavourite.setAdapter(adapter);	
		setListener();
	}
	
	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		xlvFavourite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				turnToDetail(position);
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private View getFooterView(){			
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView)view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout)view.findViewById(R.id.lin_load);
		view.setEnabled(false);		
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled during the request so taps cannot start a second load; handleData
				// enables it again when a full page arrives.
				view.setEnabled(false);
				loadData();
			}
		});	
		
		return view;
	}
	
	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getFavorite"
				+ "&sign=" + Global.getUser().getSign()
				+ "&pageSize=10&page=" + pageNo;		
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {						
			String result;

			@Override
			public void requestFail() {
			}			
			
			@Override
			public void refreshView() {
				// The increment happens before the status check, so a reply with a non-zero status
				// still moves on to the next page number.
				pageNo++;
				if (CreateData.getStatus(result) == 0)
					handleData(result);				
			}
			
			@Override
			public void handleResult(String resultStr) {
				result = resultStr;
			}
		});
	}
	
	private void handleData(String result) {
		List<Favourite> _favouriteList = CreateData.getFavourite(result);
		// Under 10 items marks the last page and the footer is removed. For example, 3 items
		// remove it, and a full 10 show "more" again.
		if (_favouriteList.size() < 10)
			xlvFavourite.removeFooterView(footerView);
		else {
			txtMore.setVisibility(View.VISIBLE);
			loadProgressBar.setVisibility(View.INVISIBLE);
			footerView.setEnabled(true);									
		}			
		favouriteList.addAll(_favouriteList);			
		adapter.notifyDataSetChanged();
		// The toast appears only if nothing has been loaded at all.
		if (favouriteList.size() == 0)
			DisplayUtil.showToast(this, "暂无数据");
	}
	
	private void turnToDetail(int position) {
		// position runs one ahead of the list index: position 1 reads favouriteList.get(0).
		Favourite favourite = favouriteList.get(position - 1);
		Intent intent = new Intent();
		// Type 1 opens a hospital, 6 a diary and 5 a post, each given the source id as "id".
		if (favourite.getType() == 1)
			intent.setClass(this, HospitalMainActivity.class);
		else if (favourite.getType() == 6)
			intent.setClass(this, DiaryDetailActivity.class);
		else if (favourite.getType() == 5)
			intent.setClass(this, PostDetailActivity.class);
			
		intent.putExtra("id", favourite.getSourceId());
		startActivity(intent);
	}
	
}
