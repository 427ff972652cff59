/*
 * Shows a paged list of posts with pull-to-refresh and a tap-to-load-more footer, and lets a
 * signed-in, verified user create a new post. loadData requests page pageNo with 10 posts. The
 * callback clears the list on page 1, appends the results, decides from the page size whether the
 * footer stays, and advances pageNo. Pull-to-refresh and a successful return from the create
 * screen reset pageNo to 1 and reload, while the footer loads the next page.
 */
package com.priderex.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.member.diary.publish.diary.CreateDiaryActivity;
import com.priderex.adapter.PostAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Post;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

public class PostListActivity extends Activity implements
		XListView.IXListViewListener {
	PostAdapter postAdapter;
	XListView xlvPost;
	MyApp myApp;
	private TextView txtMore;
	private View footerView;
	/**
	 * One fifth of the screen width in pixels, e.g. 1080 gives 216, sent as both width and height
	 * for requested images.
	 */
	private int imageSize;
	private LinearLayout loadProgressBar;
	/**
	 * Next page to request; starts at 1 and is incremented only after a successful load.
	 */
	int pageNo = 1;
	List<Post> postList = new ArrayList<Post>();

	private View viewMember;
	private View viewCreatePost;
	private AsyncNetRequest asyncRequest;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_list);
		myApp = (MyApp) this.getApplication();
		imageSize = Global.screenWidth / 5;
		asyncRequest = new AsyncNetRequest(this);
		initView();
		setListener();

		loadData();
	}



	private void initView() {
		viewMember = findViewById(R.id.btn_account);
		viewCreatePost = findViewById(R.id.img_create_post);
		viewCreatePost.setVisibility(View.VISIBLE);
		xlvPost = (XListView) findViewById(R.id.lv);
		footerView = getFooterView();
		// The footer is added before the adapter as a non-selectable row.
		xlvPost.addFooterView(footerView, null, false);
		xlvPost.setDivider(getResources().getDrawable(
				R.drawable.hospital_post_divider)); // 添加listview之间的间隔线定制
		xlvPost.setDividerHeight(DisplayUtil.dip2px(this, 12.0F));
		xlvPost.setRefreshTime();
		xlvPost.setPullRefreshEnable(true);
		// Pull-load is off; further pages come only from the footer click, and onLoadMore does
		// nothing.
		xlvPost.setPullLoadEnable(false);
		xlvPost.setXListViewListener(this, 1);

		postAdapter = new PostAdapter(this, 1);
		postAdapter.setPosts(postList);
		postAdapter.setListView(xlvPost);
		xlvPost.setAdapter(postAdapter);
	}

	private void setListener() {
		viewMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateData.turnToMember(PostListActivity.this);
			}
		});
		viewCreatePost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLogin()){
					if(isAuth()){
						Intent intent = new Intent(PostListActivity.this,
								CreateDiaryActivity.class);
						intent.putExtra("type", 1);
						// Request code 2 is matched in onActivityResult to reload after a post is
						// created.
						startActivityForResult(intent, 2);
					}
				}
				
			}
		});
		xlvPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDetail(position);
			}
		});
	}

	private boolean isLogin(){
		if(Global.getUser() == null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return false;
		}else{
			return true;
		}
	}
	private boolean isAuth()
	{	
		Log.i("====Auth", "====getType====="+Global.getUser().getType()+"status="+Global.getUser().getStatus());
		// A user of type 12 with status 0 gets a "not verified" toast and cannot open the create
		// screen; any other combination passes. It is only called after isLogin, so getUser is
		// non-null.
		if(Global.getUser().getType()==12 && Global.getUser().getStatus()==0)
		{
			DisplayUtil.showToast(this, "尚未认证");
			return false;
		}
		return true;
		
	}
	private void turnToDetail(int position) {
		Intent intent = new Intent(this, PostDetailActivity.class);
		// The clicked position is one ahead of postList, so position 1 opens postList.get(0).
		intent.putExtra("id", postList.get(position - 1).getId());
		startActivity(intent);
	}

	private void loadData() {
		
		// ①异步加载网络数据
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPosts&type=1&width=" + 
					imageSize+ "&height=" + imageSize + "&pageSize=10&page="+pageNo;
		asyncRequest.sendRequest(url, null,
				new AsyncNetRequest.ResponseCallback() {
					List<Post> _postList;

					@Override
					public void requestFail() {
						// On failure the footer becomes clickable again and pageNo is not
						// advanced, so the next tap retries the same page.
						txtMore.setVisibility(View.VISIBLE);
						loadProgressBar.setVisibility(View.INVISIBLE);
						footerView.setEnabled(true);
						xlvPost.stopRefresh();
					}

					@Override
					public void refreshView() {
						// ②加载数据完成后
						if(pageNo==1){  //当为第一页时清空所有数据
							postList.clear();
						}
						postList.addAll(_postList); // 更新数据
						postAdapter.notifyDataSetChanged();

						// A page with fewer than 10 posts is treated as the last and the footer is
						// removed; a full page shows the "more" text and enables the footer. E.g.
						// page 1 with 10 posts keeps the footer and pageNo becomes 2; page 2 with
						// 4 posts removes it.
						if (_postList.size() < 10) {
							xlvPost.removeFooterView(footerView);
						} else {
							txtMore.setVisibility(View.VISIBLE);
							loadProgressBar.setVisibility(View.INVISIBLE);
							footerView.setEnabled(true);
						}
						// On a full first page the footer is added back only when the list reports
						// exactly one footer view, so a footer removed after an earlier short page
						// returns after a refresh.
						if (pageNo == 1 && _postList.size() >= 10) {
							if (xlvPost.getFooterViewsCount() == 1) {
								xlvPost.addFooterView(footerView);
							}
						}
						xlvPost.stopRefresh();
						pageNo++;

					}

					@Override
					public void handleResult(String result) {
						_postList = CreateData.getPostList(result, -1L);
					}
				});


	}

	private View getFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		// Disabled at first; refreshView enables it once a full page has loaded.
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled on click to block repeat taps until the request ends; requestFail or a
				// full page re-enables it.
				view.setEnabled(false); // 当单击后 把footerView设为不可用 防止重复点击
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onRefresh(int type) {
		this.pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int type) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the create screen reloads from page 1 so the new post appears.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			this.pageNo = 1;
			loadData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the superclass; false is returned for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
