package com.priderex.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.diary.DiaryDetailActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.member.MemberCenterActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.core.Urls;
import com.priderex.dao.ProjectDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestCase {

	MainActivity main;
	/**
	 * Set by startHome; the controller is kept so a test can destroy the activity later.
	 */
	ActivityController<HomeActivity> homeCtl;
	HomeActivity home;

	// MainActivity starts on its home tab; the tab's screen is built from the tab's intent
	private void startHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		homeCtl = Robolectric.buildActivity(HomeActivity.class, tab).setup();
		home = homeCtl.get();
		// The three lists fill from separate replies, so all three must have adapters before any
		// test reads them.
		waitFor(() -> home.lvPost.getAdapter() != null && home.lvDiary.getAdapter() != null
				&& home.lvHospital.getAdapter() != null);
	}

	private static JSONArray serverList(String action) throws Exception {
		// Returns the data array of an app-API reply; a reply without it throws a JSONException.
		return new JSONObject(post(Urls.HOST + "/index.php?m=appapi&c=index&a=" + action)).getJSONArray("data");
	}

	private static String rowText(ListView lv, int position, int id) {
		// Builds the row at that position afresh through the adapter and reads the text of one
		// TextView in it.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheServersAdsDiariesHospitalsOfferAndPosts() throws Exception {
		startHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpager_ad);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.linear_ad_index);
		// 7 ads give 7 dots; the first dot starts selected, and moving to page 2 moves the
		// selected drawable to dot 2.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(7, dots.getChildCount());
		assertEquals(R.drawable.main_ad_point_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.main_ad_point_unselect, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_ad_point_selected, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());

		assertEquals(3, home.lvDiary.getAdapter().getCount());
		// Each list is checked by its count and by one row's text against the same server action
		// with that count as the page size.
		assertEquals(serverList("getPostGroups&pageSize=3").getJSONObject(2).getString("hospital_name"),
				rowText(home.lvDiary, 2, R.id.txt_hospital_name));
		assertEquals(4, home.lvHospital.getAdapter().getCount());
		assertEquals(serverList("getHospitals&pageSize=4").getJSONObject(3).getString("title"),
				rowText(home.lvHospital, 3, R.id.txt_hospital_name));
		assertEquals(3, home.lvPost.getAdapter().getCount());
		assertEquals(serverList("getPosts&type=1&pageSize=3").getJSONObject(0).getString("title"),
				rowText(home.lvPost, 0, R.id.txt_title));

		assertEquals(View.VISIBLE, home.layoutPref.getVisibility());
		assertEquals(serverList("getActivities&checked=1&pageSize=1").getJSONObject(0).getString("title"),
				((TextView) home.findViewById(R.id.txt_hospital)).getText().toString());
		TextView time = (TextView) home.findViewById(R.id.txt_time);
		// The countdown text ends in "秒" once running; waiting for a different text shows that it
		// ticks.
		waitFor(() -> time.getText().toString().endsWith("秒"));
		String first = time.getText().toString();
		waitFor(() -> !time.getText().toString().equals(first));

		// 首页销毁后倒计时停下
		homeCtl.destroy();
		// The sleep lets a tick already pending get posted; after the looper runs, a further 1.2 s
		// with no change shows that no tick follows.
		Thread.sleep(50);
		waitFor(() -> true);
		String last = time.getText().toString();
		Thread.sleep(1200);
		waitFor(() -> true);
		assertEquals(last, time.getText().toString());
	}

	@Test
	public void recycledDiaryRowOfADiaryWithoutPhotosShowsNoPhoto() throws Exception {
		// 最新的两本: 先一本有术前照, 再一本没有照片
		JSONArray books = serverList("getPostGroups&pageSize=20");
		String photo = null;
		// Finds the first book with a before photo; optString with a null default keeps the loop
		// going past books with an empty photos_before.
		for (int i = 0; photo == null; i++) {
			photo = books.getJSONObject(i).getJSONArray("photos_before").optString(0, null);
		}
		String create = Urls.HOST + "/index.php?m=appapi&c=index&a=createPostGroup";
		// Creates two books with a fixed sign: the first reuses that photo and the second has
		// none, so the photo-less book is row 0 and the one with the photo is row 1.
		post(create, "sign", "a1000000000000000000000000000001", "select_item[]", "211", "pictures[]", photo);
		post(create, "sign", "a1000000000000000000000000000001", "select_item[]", "211");
		startHome();
		// Row 1's view is bound first and its photo must load; rebinding the same view as row 0
		// must reset the image to the no-photo drawable instead of keeping row 1's photo.
		View row = home.lvDiary.getAdapter().getView(1, null, home.lvDiary);
		ImageView before = (ImageView) row.findViewById(R.id.img_operate_before);
		waitFor(() -> shadowOf(before.getDrawable()).getCreatedFromResId() != R.drawable.icon_nophoto);
		home.lvDiary.getAdapter().getView(0, row, home.lvDiary);
		assertEquals(R.drawable.icon_nophoto, shadowOf(before.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void projectTreeIsStoredOncePerDay() {
		startHome();
		ProjectDao dao = new ProjectDao(home);
		// Project 2 has 3 children, and its child 21 has 2 of its own.
		waitFor(() -> dao.getProjectName("2").equals("眼部"));
		assertEquals(3, dao.getProjectsByParent("2").size());
		assertEquals(2, dao.getProjectsByParent("21").size());

		// 同一天再打开首页不再请求项目 (the date is stored once the whole tree is)
		waitFor(() -> !home.getSharedPreferences("priderex", 0).getString("lastLoadProjectDate", "").isEmpty());
		// With the tree cleared but the date stored, a second HomeActivity must not store the tree
		// again, so the name of project 2 stays empty.
		dao.clear();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> again.lvPost.getAdapter() != null);
		assertEquals("", dao.getProjectName("2"));
	}

	@Test
	public void adsRowsMoreRowsAndAccountButtonOpenTheirScreens() throws Exception {
		startHome();
		Class<?>[] screens = { DiaryBookDetailActivity.class, DiaryDetailActivity.class, PostDetailActivity.class,
				HospitalMainActivity.class, PrefDetailActivity.class };
		String[] ids = { "101", "1001", "2003", "11", "201" };
		// Ads 0 to 4 open these five detail screens with these ids.
		for (int i = 0; i < 5; i++) {
			home.adViewList.get(i).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(ids[i], intent.getStringExtra("id"));
		}
		// 没有id的广告切换tab
		home.adViewList.get(5).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		home.adViewList.get(6).performClick();
		assertEquals(3, main.getTabHost().getCurrentTab());
		// 只有图片的广告点了什么也不做
		new ADViewHandler(home, "").initView().performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		int[] more = { R.id.rel_more_pref, R.id.rel_more_diary, R.id.rel_more_post, R.id.rel_more_hospital };
		// The more links switch tabs: offer to 4, diary to 1, post to 2, hospital to 3.
		for (int i = 0; i < 4; i++) {
			home.findViewById(more[i]).performClick();
			assertEquals(new int[] { 4, 1, 2, 3 }[i], main.getTabHost().getCurrentTab());
		}

		ListView[] lists = { home.lvDiary, home.lvHospital, home.lvPost };
		Class<?>[] details = { DiaryBookDetailActivity.class, HospitalMainActivity.class, PostDetailActivity.class };
		// The hospital list passes the row's userid field as the id extra, while the other two
		// lists pass id.
		String[] keys = { "id", "userid", "id" };
		JSONArray[] rows = { serverList("getPostGroups&pageSize=3"), serverList("getHospitals&pageSize=4"),
				serverList("getPosts&type=1&pageSize=3") };
		for (int i = 0; i < 3; i++) {
			// Clicking position 1 of each list must pass the matching field of the server's second
			// item.
			lists[i].performItemClick(lists[i].getAdapter().getView(1, null, lists[i]), 1, 0);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(details[i].getName(), intent.getComponent().getClassName());
			assertEquals(rows[i].getJSONObject(1).getString(keys[i]), intent.getStringExtra("id"));
		}

		// The account button opens login without a user and the member centre once a user is set.
		home.findViewById(R.id.btn_account).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		loginAs("meimei", "123456");
		home.findViewById(R.id.btn_account).performClick();
		assertEquals(MemberCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionAsksToUpdateAndTheForeignDownloadFails() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本更新", shadowOf(dialog).getTitle().toString());
		assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Accepting the update starts a download that fails; the failure shows as a toast, the
		// progress dialog closes at 100 and no activity is started.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, bar.getProgress());
		assertFalse(bar.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		// 本机装的已是服务器的版本2
		PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.priderex.activity", 0);
		// Setting the installed versionCode to 2 matches the server's version; the log entry under
		// MainActivity's name plus "Result" shows the check's reply was handled, and the sleep
		// gives any dialog time to appear before the assertion.
		installed.versionCode = 2;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !ShadowLog.getLogsForTag(MainActivity.class.getName() + "Result").isEmpty());
		Thread.sleep(200);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
