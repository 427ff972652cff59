/*
 * Robolectric tests for the offer (优惠活动) screens. They cover the list reached from the main
 * screen's fifth tab, an offer's detail page, and enrolling in an offer. openList fills the list,
 * lv and rows fields, and row and openDetail read them, so every test calls openList before either
 * helper. Detail pages are built by hand from the intent the list records on a click, then polled
 * until their data has loaded. The first test adds getActivities to StubServer.failing partway
 * through, so every list load after that point in it is expected to fail.
 */
package com.priderex.preferential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.activity.preferential.PrefListActivity;
import com.priderex.core.Urls;
import com.priderex.stub.server.StubServer;
import com.priderex.view.pullrefreshLv.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest extends AppTestCase {

	/**
	 * Null until openList runs; row and openDetail rely on these three fields.
	 */
	private PrefListActivity list;
	private XListView lv;
	private HeaderViewListAdapter rows;

	/** 从主界面的优惠标签进入活动列表, 等第一页到达 */
	private void openList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.setCurrentSelected(4);
		// The list activity is built from the intent held by tab 4's spec, so it gets whatever
		// extras that tab carries.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		list = (PrefListActivity) Robolectric.buildActivity(PrefListActivity.class, tab).setup().get();
		lv = (XListView) list.findViewById(R.id.lv);
		// XListView wraps its data adapter with header and footer views; getWrappedAdapter gives
		// only the offer rows.
		rows = (HeaderViewListAdapter) lv.getAdapter();
		// The first page arrives asynchronously, so the test continues only once at least one data
		// row exists.
		waitFor(() -> rows.getWrappedAdapter().getCount() > 0);
	}

	/**
	 * i counts data rows only: the header count is added to reach the adapter position, and each
	 * row holds two offers in layout_left and layout_right.
	 */
	private View row(int i) {
		return rows.getView(rows.getHeadersCount() + i, null, lv);
	}

	/**
	 * Fails with a ClassCastException if id is not a TextView, and with a NullPointerException if
	 * v has no view with that id.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 点行里的一半, 打开所启动的活动详情, 等它加载完 */
	private PrefDetailActivity openDetail(View half) {
		// getNextStartedActivity hands back the recorded intent and removes it from the queue, so
		// each click's intent can be read only once.
		half.performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		PrefDetailActivity detail = Robolectric.buildActivity(PrefDetailActivity.class, it).setup().get();
		// The detail is loaded after setup, so a non-empty title is used as the sign that its
		// reply has been applied.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.txt_pref_title).length() > 0);
		return detail;
	}

	@Test
	public void offerListShowsAdsAndOffersTwoToARowAndPages() {
		openList();
		// Adapter position 1 is read as the ad header, and position 0 is taken further down as the
		// pull-to-refresh header.
		ViewPager pager = (ViewPager) rows.getView(1, null, lv).findViewById(R.id.vpager_ad);
		waitFor(() -> pager.getAdapter() != null);
		// Six ad pages must come with six index dots, one for each page.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, ((LinearLayout) rows.getView(1, null, lv).findViewById(R.id.linear_ad_index)).getChildCount());
		// 新的在前: 207 206 / 204 203 / 202 201
		assertEquals(3, rows.getWrappedAdapter().getCount());
		View first = row(0);
		assertEquals("晒日记赢大奖", text(first.findViewById(R.id.layout_left), R.id.txt_title));
		assertEquals("瘦脸针买一送一", text(first.findViewById(R.id.layout_right), R.id.txt_title));
		View left = first.findViewById(R.id.layout_left);
		// The time range is shown with "~" between its start and end.
		assertTrue(text(left, R.id.txt_activity_time).contains("~"));
		assertTrue(text(left, R.id.txt_enroll_num).matches("\\d+") && text(left, R.id.txt_visit).matches("\\d+"));
		ImageView pic = (ImageView) left.findViewById(R.id.img_pic);
		// The cover image loads asynchronously, so the check waits for a drawable rather than
		// asserting at once.
		waitFor(() -> pic.getDrawable() != null);
		// Row 1's left half is offer 204; its end date has passed, so "已结束" replaces the time
		// range.
		assertEquals("已结束", text(row(1).findViewById(R.id.layout_left), R.id.txt_activity_time));

		// "更多": 第二页是空的, 更多随之消失
		int footers = lv.getFooterViewsCount();
		View more = rows.getView(rows.getCount() - footers, null, lv);
		more.performClick();
		waitFor(() -> lv.getFooterViewsCount() == footers - 1);
		assertEquals(3, rows.getWrappedAdapter().getCount());

		// 下拉刷新: 头部拉出, 松开后刷新, 回复到了就收起, 列表不重复
		TextView hint = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) rows.getView(0, null, lv))
				.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// Drags from y=0 to y=400 in steps of 100, that is a down event and four moves, all with
		// the same timestamp, then releases at 400.
		long t = SystemClock.uptimeMillis();
		for (int y = 0; y <= 400; y += 100) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		// The "refreshing" text is checked right after the release, before the reply comes. Its
		// return to "下拉刷新" marks the end of the refresh.
		assertEquals("正在刷新...", hint.getText().toString());
		waitFor(() -> hint.getText().toString().equals("下拉刷新"));
		// The count stays at 3 after the refresh, so the refresh replaced the rows instead of
		// appending a second copy.
		assertEquals(3, rows.getWrappedAdapter().getCount());

		// 加载失败: "更多"恢复可点, 下拉刷新收起, 列表还在
		StubServer.failing.add("getActivities");
		// The last adapter position is treated as the "more" footer. Its click starts a load that
		// fails, and the test waits for it to be enabled again.
		View again = rows.getView(rows.getCount() - 1, null, lv);
		again.performClick();
		waitFor(() -> again.isEnabled());
		assertEquals(View.VISIBLE, again.findViewById(R.id.txt_more).getVisibility());
		for (int y = 0; y <= 400; y += 100) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		// A failed refresh must still go into the refreshing state and then collapse, leaving the
		// three rows in place.
		assertEquals("正在刷新...", hint.getText().toString());
		waitFor(() -> hint.getText().toString().equals("下拉刷新"));
		assertEquals(3, rows.getWrappedAdapter().getCount());

		// 广告(5, 202) 打开那个活动
		pager.getChildAt(0).performClick();
		// Clicking an ad only records an intent. The offer id travels as a String extra.
		Intent ad = shadowOf(list).getNextStartedActivity();
		assertEquals(PrefDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("202", ad.getStringExtra("id"));
	}

	@Test
	public void offerDetailShowsOfferAndHospitalAndCountsDown() throws Exception {
		openList();
		// Row 0's right half is offer 206, which a hospital created, so the hospital block and its
		// contacts are shown.
		PrefDetailActivity detail = openDetail(row(0).findViewById(R.id.layout_right));
		View v = detail.getWindow().getDecorView();
		assertEquals("瘦脸针买一送一", text(v, R.id.txt_pref_title));
		assertTrue(text(v, R.id.txt_time).contains(" ~ "));
		assertEquals("美丽人生医疗美容医院", text(v, R.id.txt_hospital));
		// This is an exact match, so the trailing space after the project name is part of the
		// expected text.
		assertEquals("瘦脸针 ", text(v, R.id.txt_project));
		assertTrue(Integer.parseInt(text(v, R.id.txt_enrolled_count)) >= 5);
		assertTrue(((ViewGroup) v.findViewById(R.id.lin_detail)).getChildCount() > 0);
		assertTrue(((ViewGroup) v.findViewById(R.id.lin_rule)).getChildCount() > 0);
		assertEquals("QQ：80001111", text(v, R.id.txt_qq));
		assertEquals("微信：meilirensheng", text(v, R.id.txt_weixin));
		// 倒计时每秒走一次
		waitFor(() -> text(v, R.id.txt_remain_time).startsWith("剩余: "));
		String before = text(v, R.id.txt_remain_time);
		waitFor(() -> !text(v, R.id.txt_remain_time).equals(before));

		// 四张图四个点; 点图片不崩溃, 也不跳转
		ViewPager pager = (ViewPager) v.findViewById(R.id.vpager_ad);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) v.findViewById(R.id.linear_ad_index)).getChildCount());
		// Pager pages are added after layout, so the test waits for a child before clicking one.
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		// Null here means tapping a slide started no activity at all.
		assertNull(shadowOf(detail).getNextStartedActivity());

		v.findViewById(R.id.rel_go_hospital).performClick();
		Intent hospital = shadowOf(detail).getNextStartedActivity();
		assertEquals(HospitalMainActivity.class.getName(), hospital.getComponent().getClassName());
		assertEquals("11", hospital.getStringExtra("id"));
		// 私信: 未登录先去登录, 登录后给创建的医院
		v.findViewById(R.id.lin_send_msg).performClick();
		// Before login, a message tap opens LoginActivity, and that intent is removed from the
		// queue here.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The same detail activity is reused after logging in, so login state must be read when
		// the button is clicked, not when the page is created.
		loginAs("lily", "123456");
		v.findViewById(R.id.lin_send_msg).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("11", chat.getStringExtra("id"));

		// 非医院创建的活动: 没有医院块, 私信给创建者
		PrefDetailActivity other = openDetail(row(0).findViewById(R.id.layout_left));
		View o = other.getWindow().getDecorView();
		assertEquals(View.GONE, o.findViewById(R.id.rel_go_hospital).getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.txt_qq).getVisibility());
		o.findViewById(R.id.lin_send_msg).performClick();
		assertEquals("5", shadowOf(other).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void enrolNeedsContactAndCountsOnceAndNotWhenEnded() throws Exception {
		// The timestamp makes the username unique, because Backend's register rejects a name that
		// already exists with "用户名已存在".
		String name = "enrol" + System.currentTimeMillis();
		// Backend treats modelid 10 as an ordinary member and creates no hospital record for it,
		// unlike modelid 12.
		post(Urls.REGISTER, "username", name, "nickname", "", "password", "123456", "pwdconfirm", "123456",
				"email", name + "@example.com", "modelid", "10", "dosubmit", "");
		loginAs(name, "123456");
		openList();
		// Row 2's left half is offer 202, which is still open for enrolment.
		PrefDetailActivity detail = openDetail(row(2).findViewById(R.id.layout_left));
		View v = detail.getWindow().getDecorView();
		int count = Integer.parseInt(text(v, R.id.txt_enrolled_count));
		Dialog dialog = enrolDialog(v);
		dialog.findViewById(R.id.btn_submit).performClick();
		// Asserted straight after the click without waiting, and with different wording from
		// Backend's "请至少填写一种联系方式", so this check runs on the device before any request is sent.
		assertEquals("请至少输入一项联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.etxt_tel)).setText("13800000000");
		dialog.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		// The sum is worked out from left to right: with count 7, 7 + 1 gives 8, and adding ""
		// turns it into "8".
		assertEquals(count + 1 + "", text(v, R.id.txt_enrolled_count));
		// 再报一次: 服务器的提示
		dialog = enrolDialog(v);
		((EditText) dialog.findViewById(R.id.etxt_qq)).setText("12345");
		dialog.findViewById(R.id.btn_submit).performClick();
		// Backend checks for a repeat enrolment before it checks contact details, so filling only
		// QQ still gets the "already enrolled" reply.
		waitFor(() -> "您已经报名过了".equals(ShadowToast.getTextOfLatestToast()));

		// 已结束的活动
		PrefDetailActivity ended = openDetail(row(1).findViewById(R.id.layout_left));
		View e = ended.getWindow().getDecorView();
		assertEquals("活动已结束", text(e, R.id.txt_remain_time));
		dialog = enrolDialog(e);
		((EditText) dialog.findViewById(R.id.etxt_wechat)).setText("wx");
		dialog.findViewById(R.id.btn_submit).performClick();
		// Asserted straight after the click, even though a contact is filled in.
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
	}

	private static Dialog enrolDialog(View v) {
		// Each call opens a fresh dialog, and ShadowDialog.getLatestDialog returns the one opened
		// most recently.
		v.findViewById(R.id.lin_entroll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
