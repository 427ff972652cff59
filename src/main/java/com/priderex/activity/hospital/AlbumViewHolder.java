/*
 * Owns one album page: it inflates a grid view and later fetches that page's image URLs from the
 * server and fills the grid. The owner calls initView first to get the page view, then loadData
 * when the page should show content. The response parsed in handleResult is kept in imgUrls, and
 * refreshView marks the page loaded and builds the grid adapter from it.
 */
package com.priderex.activity.hospital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.priderex.core.Urls;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.adapter.GridViewAdapter2;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;

import java.util.List;

public class AlbumViewHolder {
	
	private AsyncNetRequest asyncRequest;
	GridView gridView;
	View view;
	Context context;
	
	private List<String> imgUrls;
	private boolean isLoaded; //判断是否加载
	private GridViewAdapter2 mGridViewAdapter;
	
	//请求参数
	String hospitalId;
	int type;
	
	/**
	 * Only the request is prepared here; no view exists until initView runs.
	 */
	public AlbumViewHolder(Context context, String hospitalId, int type) {
		this.context = context;
		asyncRequest = new AsyncNetRequest(context);
		this.hospitalId = hospitalId;
		this.type = type;
	}
	
	/**
	 * 初始化view
	 * @return
	 */
	public View initView() {
		// The grid is found inside the inflated page, so initView must run before loadData renders
		// into it.
		view = LayoutInflater.from(context).inflate(R.layout.hospital_album_viewpager_item, null);
		gridView = (GridView)view.findViewById(R.id.gv_album);
		return view;
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
	/**
	 * 加载数据
	 */
	public void loadData() {
		MyApp myApp = (MyApp)context.getApplicationContext();
		// Splits the screen width into three columns after removing three 6dp gaps. With a 1080px
		// screen and 18px for 6dp, the width is (1080-54)/3 = 342.
		int width = (myApp.screenWidth - DisplayUtil.dip2px(context, 6) * 3) / 3;
		// Keeps a 190:130 aspect ratio, so 342 gives 342*130/190 = 234 with integer division.
		int height = width * 130 / 190;
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getHospitalAlbums&width="+width+"&height="+height+"&type="+type+"&hid=" + hospitalId;
		asyncRequest.sendRequest(url,null, new AsyncNetRequest.ResponseCallback() {
			@Override
			public void handleResult(String result) {
				// Only the parsed list is stored here; the grid is built later in refreshView.
				imgUrls = CreateData.getHospitalAlbumUrls(result);
				return;
			}
			@Override
			public void requestFail() {
			}
			@Override
			public void refreshView() {

				// A failed request never sets this flag, so the page stays eligible for another
				// load.
				isLoaded = true;
				render();
			}
		});
	}
	/**
	 * 请求成功后给gridView赋值
	 */
	private void render() {
		// A new adapter is built on every render with the same 190x130 ratio that was sent in the
		// request.
		mGridViewAdapter = new GridViewAdapter2(context, gridView, 190, 130);
		mGridViewAdapter.setImages(imgUrls);
		gridView.setAdapter(mGridViewAdapter);
	}

}
