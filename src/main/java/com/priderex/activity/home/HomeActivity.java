/*
 * Builds the home screen: an ad pager at the top, a fixed grid of project shortcuts, and lists of
 * diaries, hospitals, one timed offer and posts, each filled from its own server request. onCreate
 * sizes views from the screen width, wires views and listeners, then requests the ads. The
 * refreshView of the ad request starts the four other section requests and renders the pager, so
 * no other section starts before the ad callback. Each request keeps its parsed data in a field in
 * handleResult and builds the matching adapter or view in refreshView. A separate project list is
 * downloaded into local storage only when the date saved in SharedPreferences differs from today.
 */
package com.priderex.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.priderex.core.Urls;
import com.priderex.activity.MainActivity;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.adapter.DiaryAdapter;
import com.priderex.adapter.HomeHospitalAdapter;
import com.priderex.adapter.PostAdapter;
import com.priderex.adapter.ViewPagerAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.core.net.AsyncNetRequest.ResponseCallback;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Ad;
import com.priderex.model.Diary;
import com.priderex.model.Hospital;
import com.priderex.model.Post;
import com.priderex.model.Preferential;
import com.priderex.model.Project;
import com.priderex.view.ListViewInScrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class HomeActivity extends Activity {

	AsyncNetRequest asyncRequest;
	SharedPreferences sp;
	MyApp myApp;

	View viewMember;
	ScrollView scrollView;

	ViewPager vpagerAd;
	LinearLayout linlayAdIndex;
	List<Ad> adList;
	/**
	 * Kept parallel to adViewList and to the dot children of linlayAdIndex: index i in each refers
	 * to the same ad, which onPageSelected depends on.
	 */
	List<ADViewHandler> adViewHandlerList;
	ViewPagerAdapter adAdapter;
	List<View> adViewList;


	ListViewInScrl lvDiary;
	DiaryAdapter diaryAdapter;
	/**
	 * Set in loadDiary before the request and reused in renderDiary, so the adapter's image size
	 * matches the size asked of the server.
	 */
	double diaryPicWidth;
	double diaryPicHeight;
	List<Diary> diaryList;

	ListViewInScrl lvHospital;
	HomeHospitalAdapter hospitalAdapter;
	List<Hospital> hospitalList;

	View layoutPref;
	List<View> limitTimeViewList;
	ViewPagerAdapter preferAdapter;
	private List<Preferential> prefList;
	/**
	 * Held so onDestroy can stop its countdown timer; stays null when no offer arrived.
	 */
	LimitTimeViewHandler2 limitViewHandler;

	ListViewInScrl lvPost;
	PostAdapter postAdapter;
	List<Post> postList;

	List<Project> projectList;
	
	View viewMoreDiary;
	View viewMoreHospital;
	View viewMorePost;
	View viewMorePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		asyncRequest = new AsyncNetRequest(this);
		// Must run before initView, because initVPagerSize and ProjectViewHandler read the screen
		// width stored here.
		initScreenWidth();
		initView();
		loadAd();
		sp = getSharedPreferences("priderex", MODE_PRIVATE);
		String lastDate = sp.getString("lastLoadProjectDate", "");
		// The date is saved only after a successful response, so a failed download is tried again
		// on the next onCreate, while a later onCreate on the same day after a success skips it.
		if (!lastDate.equals(getCurrentDate())) {
			loadProject();
		}
	}

	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		myApp = (MyApp) getApplication();
		// The width is stored in both the application object and Global, which are read by
		// different code; the shared placeholder bitmap is decoded here once as well.
		myApp.screenWidth = dm.widthPixels;
		Global.screenWidth = dm.widthPixels;
		Global.icon_nophoto = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_nophoto);
	}

	private void initView() {
		viewMember = this.findViewById(R.id.btn_account);
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);
		vpagerAd = (ViewPager) this.findViewById(R.id.vpager_ad);
		linlayAdIndex = (LinearLayout) this
				.findViewById(R.id.linear_ad_index);
		lvDiary = (ListViewInScrl) this.findViewById(R.id.lv_diary);
		lvHospital = (ListViewInScrl) this.findViewById(R.id.lv_hospital);
		lvPost = (ListViewInScrl) this.findViewById(R.id.lv_post);
		viewMorePref = this.findViewById(R.id.rel_more_pref);
		viewMoreDiary = this.findViewById(R.id.rel_more_diary);
		viewMoreHospital = this.findViewById(R.id.rel_more_hospital);
		viewMorePost = this.findViewById(R.id.rel_more_post);
		layoutPref = this.findViewById(R.id.include_pref);
		layoutPref.setVisibility(View.GONE);

		View viewPro = this.findViewById(R.id.include_pro);
		ProjectViewHandler proHandler = new ProjectViewHandler(this, viewPro);
		proHandler.init();
		initVPagerSize();
		setListener();
	}

	private void initVPagerSize() {
		RelativeLayout.LayoutParams adLp = (RelativeLayout.LayoutParams) vpagerAd
				.getLayoutParams();
		// Height follows width at a fixed ratio; for example, a 720 px wide screen gives 720 *
		// 0.421875 = 303.75, cast to 303 px.
		adLp.height = (int) (myApp.screenWidth * 0.421875);
		vpagerAd.setLayoutParams(adLp);
	}

	private void loadAd() {
		String url = Urls.HOST + "/"
				+ "index.php?m=appapi&c=index&a=getAdvertisement&id=26";
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			@Override
			public void handleResult(String result) {
				adList = CreateData.getAdList(result);
			}

			@Override
			public void requestFail() {
			}

			@Override
			public void refreshView() {
				// The other sections are requested from here, so none of them starts before the ad
				// request's callback; the pager itself is rendered last from adList.
				loadDiary();
				loadHospital();
				loadLimitTimeActivity();
				loadPost();
				renderVPager();
			}
		});
	}

		private void loadProject() {
			String url = Urls.HOST + "/"
					+ "index.php?m=appapi&c=index&a=getItems";
			asyncRequest.sendRequest(url, null, new ResponseCallback() {
				@Override
				public void handleResult(String result) {
					@SuppressWarnings("resource")
					ProjectDao proDao = new ProjectDao(HomeActivity.this);
					// Old project rows are cleared before savePro writes the new ones from this
					// response.
					proDao.clear();
					projectList = CreateData.savePro(result,HomeActivity.this);
					sp.edit().putString("lastLoadProjectDate", getCurrentDate()).commit();
				}

				@Override
				public void requestFail() {
				}

				@Override
				public void refreshView() {
				}
			});
		}

	private void loadDiary() {
		// Two columns with four 10 dp gaps: on a 720 px screen at density 2 (10 dp = 20 px) this
		// is (720 - 80) / 2 = 320 px wide, and the 18:14 ratio makes it about 411 px tall.
		diaryPicWidth = (myApp.screenWidth - DisplayUtil.dip2px(this, 10) * 4) / 2;
		diaryPicHeight = diaryPicWidth * (18.0 / 14.0);
		String url = Urls.HOST + "/"
				+ "index.php?m=appapi&c=index&a=getPostGroups&pageSize=3&width="
				+ diaryPicWidth + "&height=" + diaryPicHeight;
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			@Override
			public void handleResult(String result) {
				diaryList = CreateData.getDiaryList(result);
			}

			@Override
			public void requestFail() {

			}

			@Override
			public void refreshView() {
				renderDiary();
			}
		});

	}

	private void loadHospital() {
		// The same value is sent as width and height, asking the server for square covers sized
		// from the cover drawable.
		int hospitalPicWidht = DisplayUtil.getImgSize(this,
				R.drawable.home_hospital_cover, 1);
		String url = Urls.HOST + "/"
				+ "index.php?m=appapi&c=index&a=getHospitals&pageSize=4&width="
				+ hospitalPicWidht
				+ "&height=" + hospitalPicWidht;
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			@Override
			public void handleResult(String result) {
				hospitalList = CreateData.getHospitalList(result);
			}

			@Override
			public void requestFail() {
			}

			@Override
			public void refreshView() {
				hospitalAdapter = new HomeHospitalAdapter(HomeActivity.this);
				hospitalAdapter.setHospitalList(hospitalList);
				hospitalAdapter.setListView(lvHospital);
				lvHospital.setAdapter(hospitalAdapter);
			}
		});
	}

	private void loadLimitTimeActivity() {
		// pageSize=1 asks for a single activity, and renderLimitTimeAd shows only the first entry
		// anyway.
		String url = Urls.HOST + "/"
				+ "index.php?m=appapi&c=index&a=getActivities" + "&width=270"
				+ "&height=280&checked=1&pageSize=1&page=1";
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			@Override
			public void handleResult(String result) {
				prefList = CreateData.getPrefList(result);
			}

			@Override
			public void requestFail() {
			}

			@Override
			public void refreshView() {
				renderLimitTimeAd();
			}
		});
	}

	private void loadPost() {
		String url = Urls.HOST + "/"
				+ "index.php?m=appapi&c=index&a=getPosts&type=1&width=100&height=100&pageSize=3";
		asyncRequest.sendRequest(url, null, new ResponseCallback() {
			@Override
			public void handleResult(String result) {
				postList = CreateData.getPostList(result, -1L);
			}

			@Override
			public void requestFail() {
			}

			@Override
			public void refreshView() {
				postAdapter = new PostAdapter(HomeActivity.this, 0);
				postAdapter.setPosts(postList);
				postAdapter.setListView(lvPost);
				lvPost.setAdapter(postAdapter);
				// Returns the page to the top once the post list has been attached.
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	private void renderVPager() {
		adViewList = new ArrayList<View>();
		adViewHandlerList = new ArrayList<ADViewHandler>();
		// Each ad gets one page view, one handler and one indicator dot, all appended in the same
		// order.
		for (Ad ad : adList) {
			ADViewHandler handler = new ADViewHandler(this, ad.getImgeUrl(),
					ad.getLinkUrl(), ad.getAlt());
			adViewList.add(handler.initView());
			adViewHandlerList.add(handler);
			linlayAdIndex.addView(handler.getAdIndexView());
		}
		// Only the first page's image is loaded up front, and its dot is marked selected; later
		// images load on first selection in onPageSelected. The size check avoids calling
		// getChildAt(0) on an empty dot row.
		if (adViewList.size() > 0) {
			adViewHandlerList.get(0).loadImg();
			linlayAdIndex.getChildAt(0).setBackgroundResource(
					R.drawable.main_ad_point_selected);
		}
		adAdapter = new ViewPagerAdapter();
		adAdapter.setPageView(adViewList);
		vpagerAd.setAdapter(adAdapter);

	}



	private void renderLimitTimeAd() {
		// With no offer the block stays hidden, as initView set it to GONE, and no timer is
		// started.
		if(prefList == null || prefList.size() == 0){
			return;
		}
		layoutPref.setVisibility(View.VISIBLE);
		limitViewHandler = new LimitTimeViewHandler2(layoutPref, this, prefList.get(0));
		limitViewHandler.initView();
	}

	private void renderDiary() {
		// The doubles are truncated here, so 411.43 becomes 411 px.
		diaryAdapter = new DiaryAdapter(this, (int) diaryPicWidth, (int) diaryPicHeight);
		diaryAdapter.setListView(lvDiary);
		diaryAdapter.setDiaryList(diaryList);
		lvDiary.setAdapter(diaryAdapter);
	}

	private void setListener() {
		viewMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateData.turnToMember(HomeActivity.this);
			}
		});
		vpagerAd.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Loads each ad image lazily and only once, when its page is first shown; the same
				// index addresses both the handler list and the dot views.
				if (!adViewHandlerList.get(index).isLoaded()) {
					adViewHandlerList.get(index).loadImg();
				}
				for (int i = 0; i < linlayAdIndex.getChildCount(); i++) {
					if (i == index) {
						linlayAdIndex.getChildAt(i).setBackgroundResource(
								R.drawable.main_ad_point_selected);
					} else {
						linlayAdIndex.getChildAt(i).setBackgroundResource(
								R.drawable.main_ad_point_unselect);
					}
				}
			}
		});
		lvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToDiaryBookDetai(position);
			}
		});
		lvHospital
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						turnToHospitalDetail(position);
					}
				});
		lvPost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToPostDetail(position);
			}
		});
		viewMorePref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each More link switches MainActivity to another page through its static
				// instance, so these listeners need that activity to exist.
				MainActivity.instance.setCurrentSelected(4);
			}
		});
		viewMoreDiary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.setCurrentSelected(1);
			}
		});
		viewMoreHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.setCurrentSelected(3);
			}
		});
		viewMorePost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.setCurrentSelected(2);
			}
		});
	}

	private void turnToDiaryBookDetai(int position) {
		Intent intent = new Intent(HomeActivity.this,
				DiaryBookDetailActivity.class);
		// The position is used directly as an index into diaryList, which relies on the adapter
		// listing diaryList in the same order.
		intent.putExtra("id", diaryList.get(position).getId());
		intent.putExtra("uid", diaryList.get(position).getUserId());
		intent.putExtra("diaryCreateTime", diaryList.get(position)
				.getCreateDate());
		startActivity(intent);
	}

	private void turnToHospitalDetail(int position) {
		Hospital hospital = hospitalList.get(position);
		Intent intent = new Intent(HomeActivity.this,
				HospitalMainActivity.class);
		intent.putExtra("id", hospital.getId());
		intent.putExtra("name", hospital.getName());
		intent.putExtra("imgUrl", hospital.getImgUrl());
		intent.putExtra("type", hospital.getType());
		startActivity(intent);
	}

	private void turnToPostDetail(int position) {
		Intent intent = new Intent(HomeActivity.this, PostDetailActivity.class);
		intent.putExtra("id", postList.get(position).getId());
		startActivity(intent);
	}

	/**
	 * Day-level date string used as the key for the daily project download; two calls on the same
	 * day return equal strings.
	 */
	private String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown Timer so that its thread no longer posts updates for this screen.
		if (limitViewHandler != null) {
			limitViewHandler.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false reports the back key as not handled, and Activity's default back
		// handling in super is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
