/*
 * Robolectric tests drive the hospital screens against StubServer: the list with paging, sort
 * switching and the project filter, then one hospital's home screen and the six tabs it hosts.
 * openList builds MainActivity, selects the hospital tab and launches the list from that tab's
 * intent. openHospital then clicks the first row and builds the home activity from the intent it
 * started, and tab() clicks a home radio button and builds whichever activity the home's tab host
 * now holds. The list and home fields are set by these helpers and read by the later ones, so
 * openList or openHospital must run before row clicks, tab or detail. StubServer.failing makes one
 * named action fail, and the tests clear it again before retrying.
 */
package com.priderex.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.Urls;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Diary;
import com.priderex.model.Post;
import com.priderex.stub.server.StubServer;
import com.priderex.view.pla.XListView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest extends AppTestCase {
	/**
	 * Hospital name the assertions compare against; the detail tab's reply sets home.hospitalName
	 * to it, and detail() waits on that.
	 */
	static final String NAME = "美丽人生医疗美容医院";
	/**
	 * Set by openList and shared with the other helpers; null until openList runs.
	 */
	HospitalListActivity list;
	/**
	 * Set by openHospital; tab(), detail() and the home assertions read it, so it must be set
	 * first.
	 */
	HospitalMainActivity home;

	/** 像首页一样清空并保存项目树，再从主界面的医院tab打开列表 */
	HospitalListActivity openList() throws Exception {
		// Clearing first means the saved project tree holds only what this PROJECT_LIST reply
		// returns.
		new ProjectDao(RuntimeEnvironment.getApplication()).clear();
		CreateData.savePro(post(Urls.PROJECT_LIST), RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 3 makes the tab host's current spec the hospital tab, so tabIntent returns the
		// same intent the tab itself would start.
		main.setCurrentSelected(3);
		list = Robolectric.buildActivity(HospitalListActivity.class, tabIntent(main)).setup().get();
		// The first page holds 10 hospitals; rows sit one position after their list index because
		// position 0 is the refresh header.
		waitFor(() -> list.hospitalList.size() == 10);
		return list;
	}

	/** 列表第一家(美丽人生，id 11)的主页 */
	void openHospital() throws Exception {
		openList();
		((ListView) list.findViewById(R.id.lv_hospital)).performItemClick(null, 1, 0);
		// getNextStartedActivity removes the intent it returns, so the next check sees the next
		// start.
		home = Robolectric.buildActivity(HospitalMainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static Intent tabIntent(android.app.TabActivity host) {
		// Reads through the shadows the intent of the current tab spec; the caller must select the
		// tab first.
		return shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** 点主页的单选按钮，运行它的tab */
	<T extends Activity> T tab(int radioId, Class<T> cls) {
		// Clicking the radio switches the tab host, so the intent read next belongs to the new
		// tab; the assert fails early if radio id and class do not match.
		home.findViewById(radioId).performClick();
		Intent intent = tabIntent(home);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 详情tab的回复填好主页的医院名和图片 */
	HospitalDetailActivity detail() {
		HospitalDetailActivity detail = tab(R.id.rbt_home, HospitalDetailActivity.class);
		// Only the detail tab's reply fills the header, so tests that read the home name or image
		// call this first.
		waitFor(() -> NAME.equals(home.hospitalName));
		return detail;
	}

	static View row(ListView lv, int position) {
		// For header and footer positions the wrapping adapter returns the real header or footer
		// view, so clicks on it act on the live list; other positions get a newly built row.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(Object in, int id) {
		// Takes an Activity, searched from its decor view, or a View, so one helper reads both
		// rows and whole screens.
		View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean loaded(ImageView img, int placeholder) {
		// A drawable made from any resource id other than the placeholder means an image has
		// replaced it.
		return shadowOf(img.getDrawable()).getCreatedFromResId() != placeholder;
	}

	/** 在列表顶部下拉后松开：开始刷新(要在打开前设为触摸模式，否则列表选中第1行，头部不在顶部) */
	static void pull(ListView lv) {
		// Down at y 0, then move and up at y 300: a 300-pixel drag down from the top, which the
		// tests then expect to start a refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** 下拉头部露出的高度，刷新中不为0 */
	static int header(ListView lv) {
		// Row 0 is the header; its first child's height is what the pull stretches, so 0 means
		// collapsed.
		return ((ViewGroup) row(lv, 0)).getChildAt(0).getLayoutParams().height;
	}

	/** 刷新失败：收起头部，提示，之后再下拉能重新加载 */
	static void refreshFailsThenReloads(ListView lv, String action, Callable<Boolean> reloaded) {
		// Reset so that the failure toast checked below can only come from this refresh.
		ShadowToast.reset();
		StubServer.failing.add(action);
		pull(lv);
		// Header still open right after the pull means the refresh is in progress.
		assertTrue(header(lv) > 0);
		// 列表已得知行已清空，不再按旧的行数布局、处理点击
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		// Both must hold: the header collapses and the failure toast appears.
		waitFor(() -> header(lv) == 0 && "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared before the second pull, so the reload reaches the server normally.
		StubServer.failing.clear();
		pull(lv);
		waitFor(reloaded);
		// After the successful reload the header is collapsed too.
		assertEquals(0, header(lv));
	}

	static Intent assertStarts(Activity from, Class<?> cls, String id) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// A null expected id also checks that no id extra was sent.
		assertEquals(id, intent.getStringExtra("id"));
		return intent;
	}

	@Test
	public void listPagesRefreshesAndSwitchesToNewest() throws Exception {
		openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_hospital);
		// Position 1 is the first hospital, after the header at 0.
		View first = row(lv, 1);
		assertEquals(NAME, text(first, R.id.txt_hospital_name));
		assertEquals("整形医院", text(first, R.id.txt_type));
		assertEquals("9800", text(first, R.id.txt_hot));
		// Project names are joined with a space after each one, the last included.
		assertEquals("眼部 鼻部 胸部 微整形 ", text(first, R.id.txt_project));
		waitFor(() -> loaded((ImageView) first.findViewById(R.id.img_hospital), R.drawable.home_hospital_cover));

		// Footer at 11: header at 0 plus 10 rows at 1 to 10.
		View footer = row(lv, 11);
		footer.performClick();
		// Page 2 adds 2 hospitals, 10 + 2 = 12, and the footer hides because there is nothing
		// more.
		waitFor(() -> list.hospitalList.size() == 12);
		assertEquals(View.GONE, footer.getVisibility());
		// Refreshing page 1 brings back a full page of 10, so the footer shows again.
		list.onRefresh(1);
		waitFor(() -> list.hospitalList.size() == 10);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// 最新入驻
		list.radioGroup.getChildAt(1).performClick();
		waitFor(() -> list.hospitalList.size() == 10);
		assertEquals("新锐医疗美容", list.hospitalList.get(0).getName());
		lv.performItemClick(null, 1, 0);
		// The first newest hospital opens with id 22.
		assertStarts(list, HospitalMainActivity.class, "22");
	}

	@Test
	public void listShowsOnlyTheLatestRequestAndRetriesAFailedPage() throws Exception {
		openList();
		View footer = row((ListView) list.findViewById(R.id.lv_hospital), 11);
		// 第2页未回就切到最新入驻：只显示最新入驻的第1页
		footer.performClick();
		list.radioGroup.getChildAt(1).performClick();
		waitFor(() -> list.hospitalList.size() >= 10);
		// Sleep then idle the main looper so that a late page-2 reply would already have arrived;
		// the list must still hold only the new page 1.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.hospitalList.size());
		assertEquals("新锐医疗美容", list.hospitalList.get(0).getName());
		// pageNo stays 2, the value after one page, so the dropped reply did not advance it.
		assertEquals(2, list.pageNo);

		StubServer.failing.add("getHospitals");
		footer.performClick();
		// A failed page re-enables the footer and shows the toast.
		waitFor(() -> footer.isEnabled() && "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The "more" text is visible again, so the same footer can retry.
		assertEquals(View.VISIBLE, footer.findViewById(R.id.txt_more).getVisibility());
		StubServer.failing.clear();
		footer.performClick();
		// The retry loads page 2: 10 + 2 = 12.
		waitFor(() -> list.hospitalList.size() == 12);
	}

	@Test
	public void projectFilterReloadsByProjectThenSubProjectAndAllClearsIt() throws Exception {
		openList();
		View panel = list.findViewById(R.id.lin_pro);
		// Opens the project panel.
		list.findViewById(R.id.txt_search_by_pro).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView parents = list.lvParentProject;
		// Row 0 of the parent list is the all entry.
		assertEquals("全部", text(row(parents, 0), R.id.txt_project_name));
		int eye = 1;
		// The search starts past the all row, and its index is then used directly as the list
		// position.
		while (!list.parentProList.get(eye).getName().equals("眼部")) {
			eye++;
		}
		parents.performItemClick(null, eye, 0);
		// Picking a project closes the panel and reloads the hospital list.
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> list.hospitalList.size() == 3);
		assertEquals("明眸眼科整形", list.hospitalList.get(1).getName());

		// 子项目：双眼皮、眼袋、开眼角，各带下级
		ExpandableListView children = list.elvChildProject;
		// The eye project has 3 child groups.
		assertEquals(3, children.getExpandableListAdapter().getGroupCount());
		children.expandGroup(0);
		// Group 0 expanded gives flat positions: 0 the group, 1 its child 0, 2 its child 1.
		View sub = children.getExpandableListAdapter().getChildView(0, 1, false, null, children);
		assertEquals("全切双眼皮", text(sub, R.id.txt_project_name));
		// Flat position 2 is child 1 of group 0, the one built above.
		children.performItemClick(sub, 2, 0);
		// The filter is kept as a query fragment carrying the chosen item id.
		assertEquals("&itemid=212", list.searchProId);
		waitFor(() -> list.hospitalList.size() == 3);

		// Row 0, the all entry, empties the child groups and reloads the unfiltered 10.
		parents.performItemClick(null, 0, 0);
		assertEquals(0, children.getExpandableListAdapter().getGroupCount());
		waitFor(() -> list.hospitalList.size() == 10);
	}

	@Test
	public void homeHeaderFromDetailTabSixTabsFollowAndMessage() throws Exception {
		openHospital();
		View sendMsg = home.findViewById(R.id.lin_send_msg);
		// Sending a message stays disabled here, while nobody is logged in.
		assertFalse(sendMsg.isEnabled());
		home.findViewById(R.id.lin_add_attention).performClick();
		// Following without a user opens login, with no id extra.
		assertStarts(home, LoginActivity.class, null);

		detail();
		assertEquals(NAME, text(home, R.id.txt_hospital_name));
		waitFor(() -> loaded((ImageView) home.findViewById(R.id.img_hospital), R.drawable.home_hospital_cover));
		// The remaining five radios, each paired by index with the screen its tab must hold.
		int[] radios = { R.id.rbt_doctor, R.id.rbt_diary, R.id.rbt_post, R.id.rbt_activity, R.id.rbt_album };
		Class<?>[] screens = { DoctorListActivity.class, DiaryList2Activity.class, PostListInHospitalActivity.class,
				PrefActivitiesActivity.class, AlbumActivity.class };
		for (int i = 0; i < radios.length; i++) {
			home.findViewById(radios[i]).performClick();
			assertEquals(screens[i].getName(), tabIntent(home).getComponent().getClassName());
		}

		// 新注册的用户：第一次关注成功，第二次是服务器的提示
		String name = "hfan" + System.nanoTime() % 100000000;
		Global.setUser(CreateData.getUser(post(Urls.REGISTER, "username", name, "nickname", "", "password", "123456",
				"pwdconfirm", "123456", "email", name + "@example.com", "modelid", "10", "dosubmit", "")));
		home.findViewById(R.id.lin_add_attention).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.lin_add_attention).performClick();
		// A second follow returns the server's already-followed message.
		waitFor(() -> "您已经关注过了".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(sendMsg.isEnabled());
		sendMsg.performClick();
		// Chat opens for hospital id 11 with its name and the image URL held by home.
		Intent chat = assertStarts(home, ChatActivity.class, "11");
		assertEquals(NAME, chat.getStringExtra("name"));
		assertEquals(home.hospitalImgUrl, chat.getStringExtra("icon"));
	}

	@Test
	public void detailTabShowsTheHospital() throws Exception {
		openHospital();
		HospitalDetailActivity detail = detail();
		// Ids and expected texts pair by index.
		int[] ids = { R.id.txt_type, R.id.txt_address, R.id.txt_found, R.id.txt_project, R.id.txt_tel, R.id.txt_website,
				R.id.txt_openTime, R.id.txt_locate_time, R.id.txt_active_days, R.id.txt_qq, R.id.txt_weixin };
		String[] shown = { "整形医院", "北京市朝阳区建国路88号", "2003年", "眼部 鼻部 胸部 微整形 ", "010-88886666",
				"www.meili.example", "09:00-18:00", "2013-05-01",
				ChronoUnit.DAYS.between(LocalDate.of(2013, 5, 1), LocalDate.now()) + "天", "80001111", "meilirensheng" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(detail, ids[i]));
		}
		// Only the start is checked, the name followed by the opening words.
		assertTrue(text(detail, R.id.txt_instruction).startsWith(NAME + "是一家"));
	}

	@Test
	public void doctorsTabOpensDoctorDetail() throws Exception {
		// Touch mode must be set before opening, or the list selects row 1 and the header is not
		// at the top for pull().
		new Instrumentation().setInTouchMode(true);
		openHospital();
		detail();
		DoctorListActivity doctors = tab(R.id.rbt_doctor, DoctorListActivity.class);
		// This hospital has 4 doctors.
		waitFor(() -> doctors.doctorList.size() == 4);
		ListView lv = doctors.xlvDoctor;
		View row = row(lv, 1);
		assertEquals("王明", text(row, R.id.txt_name));
		assertEquals("主任医师", text(row, R.id.txt_duty));
		assertEquals("埋线双眼皮 全切双眼皮 假体隆鼻 ", text(row, R.id.txt_projects));
		ImageView photo = (ImageView) row.findViewById(R.id.img_doctor);
		// The photo must be present and not created from resource id 0.
		waitFor(() -> photo.getDrawable() != null && loaded(photo, 0));
		String[][] shown = { { "男", "从业20年擅长眼鼻综合整形", "埋线双眼皮 全切双眼皮 假体隆鼻 " },
				{ "女", "从业12年擅长隆胸", "假体隆胸 自体脂肪隆胸 " } };
		// Positions 1 and 2 map to shown[0] and shown[1].
		for (int i = 1; i <= 2; i++) {
			lv.performItemClick(null, i, 0);
			DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class,
					shadowOf(doctors).getNextStartedActivity()).setup().get();
			assertEquals(shown[i - 1][0], text(doctor, R.id.txt_sex));
			assertEquals(NAME, text(doctor, R.id.txt_belong_hospital));
			assertEquals(shown[i - 1][1], text(doctor, R.id.txt_exprience));
			assertEquals(shown[i - 1][2], text(doctor, R.id.txt_projects));
		}

		refreshFailsThenReloads(lv, "getDoctors", () -> doctors.doctorList.size() == 4);
		// 最后一页后刷新回来整页(全部医生10位)：脚部重新出现
		assertEquals(View.GONE, row(lv, 5).getVisibility());
		// An empty hospital id lists all 10 doctors, a full page.
		doctors.hospitalId = "";
		pull(lv);
		waitFor(() -> doctors.doctorList.size() == 10);
		// Footer at 11: header plus 10 rows.
		View footer = row(lv, 11);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// 第2页未回就下拉刷新：只显示刷新的第1页
		footer.performClick();
		pull(lv);
		waitFor(() -> doctors.doctorList.size() == 10);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, doctors.pageNo);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void diaryTabListsBooksLoadsMoreAtTheEndAndOpensBookOrHospital() throws Exception {
		openHospital();
		DiaryList2Activity diary = tab(R.id.rbt_diary, DiaryList2Activity.class);
		XListView xlv = diary.xlv;
		// Books of this hospital; at least 5 are needed for the scroll below.
		waitFor(() -> xlv.getAdapter().getCount() >= 5);
		int count = xlv.getAdapter().getCount();
		// 滚到最后一行：请求下一页(没有更多)
		xlv.onScrollStateChanged(xlv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible 0, visible count and total both equal the count: the last row is on
		// screen, which requests the next page.
		xlv.onScroll(xlv, 0, count, count);
		// Bottom padding is the loading indicator; it is open while the request runs.
		assertTrue(xlv.getPaddingBottom() > 0);
		waitFor(() -> xlv.getPaddingBottom() == 0);
		// No more books: the count stays the same.
		assertEquals(count, xlv.getAdapter().getCount());
		// 加载失败也收起“正在加载”
		StubServer.failing.add("getPostGroups");
		xlv.onScroll(xlv, 0, count, count);
		// The indicator opens for the failing request too, then closes with the failure toast.
		assertTrue(xlv.getPaddingBottom() > 0);
		waitFor(() -> xlv.getPaddingBottom() == 0 && "加载失败".equals(ShadowToast.getTextOfLatestToast()));

		View card = xlv.getAdapter().getView(0, null, xlv);
		assertEquals(NAME, text(card, R.id.txt_hospital));
		// Clicking the card opens the book with the diary's id; clicking the hospital name opens
		// hospital 11.
		card.performClick();
		assertStarts(diary, DiaryBookDetailActivity.class, ((Diary) xlv.getAdapter().getItem(0)).getId());
		card.findViewById(R.id.txt_hospital).performClick();
		assertStarts(diary, HospitalMainActivity.class, "11");
	}

	@Test
	public void postAndOfferTabsListTheHospitalsRowsThatOpenPostOrOffer() throws Exception {
		// Touch mode before opening, as pull() requires.
		new Instrumentation().setInTouchMode(true);
		openHospital();
		PostListInHospitalActivity posts = tab(R.id.rbt_post, PostListInHospitalActivity.class);
		waitFor(() -> posts.postList.size() >= 3);
		for (Post post : posts.postList) {
			assertEquals(NAME, post.getUserName());
		}
		// One footer, the load-more row.
		assertEquals(1, posts.xlvPost.getFooterViewsCount());
		// Position 1 is the first post, after the header.
		posts.xlvPost.performItemClick(null, 1, 0);
		assertStarts(posts, PostDetailActivity.class, posts.postList.get(0).getId());
		refreshFailsThenReloads(posts.xlvPost, "getPosts", () -> posts.postList.size() == 3);

		// 两个一行，新的在前
		PrefActivitiesActivity offers = tab(R.id.rbt_activity, PrefActivitiesActivity.class);
		ListView lv = offers.lvActivities;
		waitFor(() -> offers.adapter.getCount() > 0);
		assertEquals(1, lv.getFooterViewsCount());
		View row = row(lv, 1);
		assertEquals("瘦脸针买一送一", text(row.findViewById(R.id.layout_left), R.id.txt_title));
		// The left half of row 1 opens offer 206.
		row.findViewById(R.id.layout_left).performClick();
		assertStarts(offers, PrefDetailActivity.class, "206");
		// Row count captured before the failing refresh, so the reload must restore the same rows.
		int offerRows = offers.adapter.getCount();
		refreshFailsThenReloads(lv, "getActivities", () -> offers.adapter.getCount() == offerRows);
	}

	@Test
	public void albumTabLoadsEachTypeOnceIntoTheGrid() throws Exception {
		openHospital();
		AlbumActivity album = tab(R.id.rbt_album, AlbumActivity.class);
		ViewPager pager = (ViewPager) album.findViewById(R.id.vpager_album);
		// One grid per album type: five pages held by viewList.
		GridView[] grids = new GridView[5];
		for (int i = 0; i < 5; i++) {
			grids[i] = (GridView) album.viewList.get(i).findViewById(R.id.gv_album);
		}
		waitFor(() -> grids[0].getAdapter() != null);
		assertEquals(8, grids[0].getAdapter().getCount());
		ViewGroup.LayoutParams cell = grids[0].getAdapter().getView(0, null, grids[0]).getLayoutParams();
		assertTrue(cell.width > 0);
		// Cells keep a 190:130 ratio: a width of 190 gives a height of 190 * 130 / 190 = 130.
		assertEquals(cell.width * 130 / 190, cell.height);

		// The radio selects pager page 1.
		album.findViewById(R.id.rbt_environment).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> grids[1].getAdapter() != null);
		assertEquals(3, grids[1].getAdapter().getCount());
		// Swiping the pager checks the matching radio.
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) album.findViewById(R.id.rbt_info)).isChecked());
		waitFor(() -> grids[3].getAdapter() != null);
		assertEquals(2, grids[3].getAdapter().getCount());
		// 回到已加载的页不再请求；之后再加载“报告”页
		ListAdapter loaded = grids[1].getAdapter();
		pager.setCurrentItem(1);
		pager.setCurrentItem(4);
		waitFor(() -> grids[4].getAdapter() != null);
		assertSame(loaded, grids[1].getAdapter());
	}
}
