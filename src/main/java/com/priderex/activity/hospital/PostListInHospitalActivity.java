/*
 * Lists the posts of one hospital, six per page, using the hospital id from the launching intent
 * as the uid query parameter, and opens a post's detail screen on tap. Paging follows pageNo and a
 * footer row that loads the next page when tapped. A request sequence number drops responses that
 * are no longer the latest. The footer is removed after a short page and attached again on a first
 * page, and pull-to-refresh clears the list before reloading.
 */
package com.priderex.activity.hospital;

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
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.adapter.PostAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Post;
import com.priderex.view.pullrefreshLv.XListView;

import java.util.ArrayList;
import java.util.List;

public class PostListInHospitalActivity extends Activity implements
		XListView.IXListViewListener {

	XListView xlvPost;
	List<Post> postList = new ArrayList<Post>();
	private PostAdapter postAdater;
	String hospitalId;
	String hospitalName;
	int pageNo = 1;
	// 最近一次请求的序号，之前请求的回复不再显示
	int requestNo = 0;
	// lv的脚布局
	private View footerView;
	private TextView txtMore;
	// lv脚布局中显示的进度条
	private LinearLayout loadProgressBar;
	private AsyncNetRequest asyncRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the doctor-list layout; the list is looked up by the id lv_doctor.
		setContentView(R.layout.hospital_doctor_list);
		hospitalId = getIntent().getStringExtra("id");
		hospitalName = getIntent().getStringExtra("name");
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}

	private void initView() {
		xlvPost = (XListView) findViewById(R.id.lv_doctor);
		xlvPost.setDivider(getResources().getDrawable(
				R.drawable.hospital_post_divider));
		xlvPost.setDividerHeight(DisplayUtil.dip2px(this, 12.0F));
		footerView = getFooterView();
		// Added as non-selectable, so tapping the footer does not reach the item listener.
		xlvPost.addFooterView(footerView, null, false);
		xlvPost.setRefreshTime();
		xlvPost.setPullRefreshEnable(true);
		xlvPost.setPullLoadEnable(false);
		xlvPost.setXListViewListener(this, 1);
		postAdater = new PostAdapter(this, 1);
		postAdater.setPosts(postList);
		postAdater.setListView(xlvPost);
		xlvPost.setAdapter(postAdater);
		setListener();
	}

	private void setListener() {
		xlvPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDetail(position);
			}
		});
	}

	private void turnToDetail(int position) {
		Intent intent = new Intent(this, PostDetailActivity.class);
		// Positions count one row before the data, so position 1 opens postList index 0.
		Post post = postList.get(position - 1);
		intent.putExtra("id", post.getId());
		startActivity(intent);
	}

	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPosts&type=1&width=100&height=100&pageSize=6"
				+ "&uid=" + hospitalId + "&page=" + pageNo;
		// Sequence number for this request; a callback whose number is no longer requestNo returns
		// without touching the views.
		final int no = ++requestNo;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			List<Post> dataList;

			@Override
			public void handleResult(String result) {
				// Parsed here and kept in the callback for refreshView.
				dataList = CreateData.getPostList(result, -1L);
			}

			@Override
			public void requestFail() {
				if (no != requestNo)
					return;
				DisplayUtil.showToast(PostListInHospitalActivity.this, "加载失败");
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				xlvPost.stopRefresh();
			}

			@Override
			public void refreshView() {
				if (no != requestNo)
					return;
				// Rows are appended without clearing; onRefresh empties the list before page 1 is
				// requested.
				postList.addAll(dataList);
				postAdater.notifyDataSetChanged();
				txtMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.INVISIBLE);
				footerView.setEnabled(true);
				// 第一页时重新添加脚布局
				if (pageNo == 1
						&& xlvPost.getFooterViewsCount() == 1)
					xlvPost.addFooterView(footerView);
				// A page with fewer than 6 posts is taken as the last, and the footer is removed;
				// with exactly 6 it stays for the next tap. A later first page attaches the footer
				// again when the list reports a single footer.
				if (dataList.size() < 6) {
					xlvPost.removeFooterView(footerView);
				}
				xlvPost.stopRefresh();
				// Advanced only after the footer checks, which compare against the page just
				// loaded.
				pageNo++;
			}
		});
	}

	private View getFooterView() {
		// 加载下一页的脚部view
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView) view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.lin_load);
		// The footer starts disabled until a page arrives, so an early tap does nothing.
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// Disabled again while loading, so repeated taps cannot start overlapping page
				// loads.
				view.setEnabled(false);
				// 加载下一页的数据
				loadData();
			}
		});
		return view;
	}
	@Override
	public void onRefresh(int id) {
		// Unlike a page load, a refresh empties the list at once, before the new first page is
		// requested.
		postList.clear();
		postAdater.notifyDataSetChanged();
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
	}

}
