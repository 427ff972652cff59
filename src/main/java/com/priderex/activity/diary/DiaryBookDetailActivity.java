/*
 * Shows one diary book as a header with the book's details above a paged list of its diary posts.
 * DiaryBookHeadView fetches the details first and reports the book's operation time through its
 * callback, and only then does createData attach the adapter and request page 1, so no posts load
 * before the header has loaded. Later pages of eight are fetched by tapping the footer. The page
 * counter goes back to 1 when the add-diary screen opened from the header returns RESULT_OK.
 */
package com.priderex.activity.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.DiaryBookAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Post;

import java.util.ArrayList;
import java.util.List;

public class DiaryBookDetailActivity extends Activity{
	private View viewMember;
	private View viewBack;
	private ListView lvDiary;
	
	private String diaryId;
	private String diaryUserid;
	
	View viewAddDiary;
	private long diarybookCreateTime;
	
	DiaryBookAdapter diaryAdapter;
	/**
	 * Handed to the adapter in createData; refreshView changes this list in place and then
	 * notifies the adapter.
	 */
	List<Post> postList = new ArrayList<Post>();
	
	private AsyncNetRequest asyncRequest;
	/**
	 * Next page to request, starting at 1; it advances after each applied response and is reset to
	 * 1 when a new diary is added.
	 */
	private int page = 1;
	private View footerView;
	View viewBottom;
	
	private TextView txtMore;
	private LinearLayout loadProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		diaryId=getIntent().getStringExtra("id");
		diaryUserid=getIntent().getStringExtra("uid");
		initView();
	}
	private void initView() {
		viewMember=findViewById(R.id.btn_account);
		viewBack=findViewById(R.id.img_back);
		TextView txtTitle=(TextView)findViewById(R.id.txt_title);
		txtTitle.setText("日记本");
		lvDiary=(ListView)findViewById(R.id.lv_reply);
		
		
		// The isAdd extra decides whether the header shows the add-diary button; the callback's
		// time is later passed to CreateData.getPostList when each page is parsed.
		DiaryBookHeadView headView=new DiaryBookHeadView(this,diaryId,getIntent().getBooleanExtra("isAdd", false));
		lvDiary.addHeaderView(headView.initView(new DiaryBookHeadView.CallBack() {
			
			@Override
			public void setOperationTime(long second) {
				diarybookCreateTime = second;
				createData();
			}
		}), null, false);
		footerView = getFooterView();
		// Header and footer are both added before createData sets any adapter, an order older
		// ListView versions require.
		lvDiary.addFooterView(footerView, null, false);
		viewBottom = findViewById(R.id.rel_bottom);
		viewBottom.setVisibility(View.GONE);
		setListener();
	}
	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateData.turnToMember(DiaryBookDetailActivity.this);
			}
		});
		lvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDetail(position);
			}
		});
		
	}
	private void turnToDetail(int position) {
		Intent intent = new Intent(this,DiaryDetailActivity.class);
		// Positions count the header as 0, so tapping position 1 opens postList.get(0).
		intent.putExtra("id", postList.get(position-1).getId());
		startActivity(intent);
		
	}
	private void createData(){
		diaryAdapter=new DiaryBookAdapter(this);
		diaryAdapter.setPostList(postList);
		diaryAdapter.setListView(lvDiary);
		lvDiary.setAdapter(diaryAdapter);
		lvDiary.setHeaderDividersEnabled(false);
		diaryAdapter.notifyDataSetChanged();
		loadData();
	}
	public void loadData(){
		asyncRequest = new AsyncNetRequest(this);
		// Thumbnail sides are a fifth of the screen width, e.g. 216 for a 1080-pixel screen.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getPosts&type=0"+ 
		"&width=" + Global.screenWidth / 5 + "&height=" + Global.screenWidth / 5 
		+ "&pageSize=8&gid=" + diaryId + "&page="+page;
		
		// the owner of the diary book also gets their own entries
		if(diaryUserid!=null && Global.getUser()!=null && diaryUserid.equals(Global.getUser().getUserId())){
			url+="&uid="+diaryUserid;
		}
		
		
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			List<Post> _postList;
			@Override
			public void handleResult(String result) {
				_postList = CreateData.getPostList(result, diarybookCreateTime);
			}
			@Override
			public void requestFail() {
			
			}
			@Override
			public void refreshView() {
				// Page 1 replaces the list, either on first load or on a reload after adding a
				// diary. Later pages append. The adapter's list changes here, on the UI thread.
				if(page == 1)postList.clear();
				postList.addAll(_postList);
				
				// A page shorter than the page size of 8 means nothing more to load, so the footer
				// is removed; a full page restores the "more" label and re-enables the footer its
				// click disabled.
				if(_postList.size() < 8){
					lvDiary.removeFooterView(footerView);
				}else{
					txtMore.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.INVISIBLE);
					
					footerView.setEnabled(true);
				}
				page++;
				diaryAdapter.notifyDataSetChanged();
			}
		});
	}
	private View getFooterView() {
		View view = LayoutInflater.from(this).inflate(R.layout.lv_foot, null);
		txtMore = (TextView)view.findViewById(R.id.txt_more);
		loadProgressBar = (LinearLayout)view.findViewById(R.id.lin_load);
		// Starts disabled so no tap can load before the first page arrives; disabling it again on
		// each click keeps repeated taps from requesting the same page twice.
		view.setEnabled(false);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtMore.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				view.setEnabled(false);
				loadData();
			}
		});
		return view;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the one DiaryBookHeadView uses to open CreateDiaryActivity; with page
		// reset to 1, refreshView clears the list before adding the reloaded posts.
		if(requestCode == 2 && resultCode == RESULT_OK){
			page = 1;
			loadData();
		}
	}
	
}
