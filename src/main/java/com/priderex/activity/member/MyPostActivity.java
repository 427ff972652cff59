/*
 * Lists the posts of the signed-in user, selected by uid, ten per page, and opens
 * PostDetailActivity with the tapped post's id. loadData builds the URL from pageNo and the user
 * id, and handleResult parses the response into a page list. refreshView appends that page to
 * postList, which postAdapter shares, then updates the footer, stops any refresh indicator and
 * advances pageNo. A footer click loads the next page. onRefresh clears the list and restarts from
 * page 1, although initView disables pull refresh.
 */
package com.priderex.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.adapter.PostAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.core.net.AsyncNetRequest.ResponseCallback;
import com.priderex.model.Post;
import com.priderex.view.pullrefreshLv.XListView;
import com.priderex.view.pullrefreshLv.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子
 */
public class MyPostActivity extends Activity implements IXListViewListener {
	View backView;
	XListView xlvPost;
	PostAdapter postAdapter;
	MyApp myApp;
	
	private AsyncNetRequest asyncRequest;
	
	private View footerView;
	private TextView txtMore;
	private LinearLayout loadProgressBar;
	
	//当前页码
	int pageNo = 1;
	
	//数据源
	List<Post> postList = new ArrayList<Post>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_my_post);
		myApp = (MyApp) getApplication();
		asyncRequest = new AsyncNetRequest(this);
		initView();
		setListener();
		loadData();
	}
	
	private void initView(){
		((TextView)(findViewById(R.id.txt_title))).setText("我的帖子");
		backView = findViewById(R.id.img_back);
		
		xlvPost = (XListView) findViewById(R.id.lv);
		footerView = getFooterView();
		// The footer is added as a non-selectable row before the adapter is attached.
		xlvPost.addFooterView(footerView, null, false);
		xlvPost.setDivider(getResources().getDrawable(R.drawable.hospital_post_divider));
		xlvPost.setDividerHeight(DisplayUtil.dip2px(this, 12));
		xlvPost.setRefreshTime();
		xlvPost.setPullRefreshEnable(false);
		xlvPost.setPullLoadEnable(false);
		// Registers this activity for refresh and load callbacks with id 1, which onRefresh and
		// onLoadMore receive.
		xlvPost.setXListViewListener(this, 1);
		postAdapter = new PostAdapter(this, 0);
		postAdapter.setPosts(postList);
		postAdapter.setListView(xlvPost);
		xlvPost.setAdapter(postAdapter);
	}
	
	private void setListener(){
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		xlvPost.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDetail(position);
			}
		});
	}
	
	private void turnToDetail(int position){
		Intent intent = new Intent(this, PostDetailActivity.class);
		// List positions run one ahead of postList, so position 1 opens postList index 0.
		intent.putExtra("id", postList.get(position - 1).getId());
		startActivity(intent);
	}
	
	private void loadData(){
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPosts" +
				"&type=1&width=100&height=100" +
				"&pageSize=10&page=" + pageNo +
				"&uid=" + Global.getUser().getUserId();
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			List<Post> _postList;
			
			@Override
			public void handleResult(String result) {
				// Parsing happens here and refreshView works only with the parsed page.
				_postList = CreateData.getPostList(result, -1);
			}
			
			@Override
			public void requestFail() {}
			
			@Override
			public void refreshView() {
				// No status check is made; whatever getPostList returned is appended as it is.
				postList.addAll(_postList);
				postAdapter.notifyDataSetChanged();
				//处理尾部
				if(_postList.size() < 10){
					xlvPost.removeFooterView(footerView);
				}else{
					txtMore.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.INVISIBLE);
					footerView.setEnabled(true);
				}
				// Ends the refresh indicator that onRefresh may have started.
				xlvPost.stopRefresh();
				// pageNo advances only after the page is appended, so the next footer click asks
				// for the following page.
				pageNo ++;
			}
		});
	}

	private View getFooterView(){
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// The footer is disabled while a page loads so repeated clicks cannot request the
				// same page twice.
				view.setEnabled(false);
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onRefresh(int id) {
		//清除原数据,刷新
		postList.clear();
		// clear() keeps the same list object that setPosts received, so the adapter sees the
		// emptied list without being reset.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int id) {}
}
