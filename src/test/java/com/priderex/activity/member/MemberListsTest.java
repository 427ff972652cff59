/*
 * Robolectric tests for the member-centre list screens, run against a local server. Each test
 * first seeds server data by calling the app API directly, then logs in. It opens a screen by
 * clicking an entry in MemberCenterActivity and building the activity from the intent that click
 * started. It then waits for the list's first page and checks row text and what a tap starts. The
 * helpers assume one header row, so data row i sits at adapter position i + 1, while rows() counts
 * only data rows. Started screens are never launched automatically: tests take their intents from
 * the shadow, build them, and hand results back with receiveResult.
 */
package com.priderex.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.diary.DiaryDetailActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.core.Urls;
import com.priderex.model.Dynamic;
import com.priderex.stub.server.StubServer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberListsTest extends AppTestCase {

	/**
	 * Tokens sent as the API's sign parameter, so seeding calls act as a chosen account without
	 * logging the app in.
	 */
	private static final String MEIMEI = "a1000000000000000000000000000001";
	private static final String LILY = "a1000000000000000000000000000002";
	private static final String QQUSER = "a1000000000000000000000000000003";

	/** 从会员中心点入口, 照着发出的 intent 打开页面 */
	private static Activity open(int entry) throws Exception {
		// setup() runs create, start and resume, so the entry view exists and can be clicked; the
		// click only records the intent in the shadow.
		MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
		centre.findViewById(entry).performClick();
		return start(shadowOf(centre).getNextStartedActivity());
	}

	private static Activity start(Intent intent) throws Exception {
		// Resolves the target class from the intent's component name and passes the intent on, so
		// the new screen sees the same extras; a non-Activity class makes asSubclass throw
		// ClassCastException.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 页面的列表, 等到第一页到达 */
	private static ListView loaded(Activity a) {
		View v = a.findViewById(R.id.xlv);
		// Screens use either the xlv or the lv id; lv is only looked up when xlv is absent.
		ListView lv = (ListView) (v != null ? v : a.findViewById(R.id.lv));
		// Blocks until at least one data row exists, so a screen whose first page is empty never
		// satisfies this wait.
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	/** 数据行数(不算头尾) */
	private static int rows(ListView lv) {
		// The cast requires the list to wrap its adapter with header and footer views; the wrapped
		// count leaves them out, e.g. 10 data rows with one header and one footer give
		// getAdapter().getCount() 12 but rows() 10.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** 第 i 行数据(XListView 有一个头部行) */
	private static View row(ListView lv, int i) {
		// The null convertView makes every call inflate a new row view, so two calls for the same
		// i return different objects that reflect the adapter's data at call time.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Linear scan comparing the text of view id in each row; returns the first matching data
	 * index, or -1 when no row matches.
	 */
	private static int find(ListView lv, int id, String value) {
		for (int i = 0; i < rows(lv); i++) {
			if (text(row(lv, i), id).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** 点第 i 行, 应打开 cls 并带上 id */
	private static Intent tapOpens(Activity a, ListView lv, int i, Class<?> cls, String id) {
		// The item position is i + 1 to skip the header. getNextStartedActivity removes the intent
		// it returns, so each call checks exactly one newly started screen.
		lv.performItemClick(row(lv, i), i + 1, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
		return intent;
	}

	private static String call(String action, String... keyValues) throws Exception {
		// Every action goes to the same index.php entry; keyValues are alternating key, value
		// pairs.
		return post(Urls.HOST + "/index.php?m=appapi&c=index&a=" + action, keyValues);
	}

	private static void send(String sign, String to, String content) throws Exception {
		call("sendPrivateMsg", "id", to, "content", content, "sign", sign, "dosubmit", "");
	}

	/** 点私信列表里名为 name 的对话, 打开聊天并等第一页记录 */
	private static ChatActivity chat(MsgListActivity list, ListView lv, String name) throws Exception {
		int i = find(lv, R.id.txt_name, name);
		lv.performItemClick(row(lv, i), i + 1, 0);
		// The list starts the chat for a result, so its intent is read from the started-for-result
		// record; back() later reuses this same intent as chat.getIntent() to route the result.
		ChatActivity chat = (ChatActivity) start(shadowOf(list).getNextStartedActivityForResult().intent);
		loaded(chat);
		return chat;
	}

	/** 聊天页左上角的返回, 把结果交回私信列表 */
	private static int back(ChatActivity chat, MsgListActivity list) {
		((ViewGroup) chat.findViewById(R.id.txt_title).getParent()).getChildAt(0).performClick();
		// Forwards the chat's result code and data to the list. The tests expect code 1 after a
		// message was sent and 3 when none was sent.
		shadowOf(list).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		return shadowOf(chat).getResultCode();
	}

	/**
	 * The send control is taken as the second child of the input's parent.
	 */
	private static void sendButton(ChatActivity chat) {
		((ViewGroup) chat.findViewById(R.id.edit).getParent()).getChildAt(1).performClick();
	}

	/**
	 * A message from LILY makes an unread conversation. In the chat, the other side's rows use
	 * view type 0 and own rows type 1. Sending appends a row at once and clears the input. Going
	 * back updates the list row to the new text and time and hides the unread count.
	 */
	@Test
	public void chatSendsToTheOtherSideAndBackUpdatesTheConversation() throws Exception {
		send(LILY, "1", "在吗?");
		loginAs("meimei", "123456");
		MsgListActivity list = (MsgListActivity) open(R.id.rel_my_msg);
		ListView lv = loaded(list);
		int i = find(lv, R.id.txt_name, "莉莉");
		assertEquals("在吗?", text(row(lv, i), R.id.txt_content));
		assertEquals(View.VISIBLE, row(lv, i).findViewById(R.id.txt_count).getVisibility());

		ChatActivity chat = chat(list, lv, "莉莉");
		ListView history = (ListView) chat.findViewById(R.id.lv);
		int n = rows(history);
		assertEquals("在吗?", text(row(history, n - 1), R.id.content));
		// Adapter position n is the last data row (index n - 1) because of the header offset.
		assertEquals(0, history.getAdapter().getItemViewType(n));
		EditText input = (EditText) chat.findViewById(R.id.edit);
		input.setText("在的");
		sendButton(chat);
		assertEquals(n + 1, rows(history));
		assertEquals("", input.getText().toString());
		assertEquals(1, history.getAdapter().getItemViewType(n + 1));
		// The row is added before the server answers, so this waits until the recipient's list on
		// the server actually contains the message.
		waitFor(() -> call("getPrivateMsgList", "sign", LILY).contains("在的"));

		assertEquals(1, back(chat, list));
		assertEquals("在的", text(row(lv, i), R.id.txt_content));
		assertEquals("刚刚", text(row(lv, i), R.id.txt_date));
		assertEquals(View.INVISIBLE, row(lv, i).findViewById(R.id.txt_count).getVisibility());
	}

	@Test
	public void chatPagesOlderHistorySendsNoEmptyMessageAndListTakesResults() throws Exception {
		// 100 unread messages, q0 to q99, so the count badge shows the capped text 99+.
		for (int i = 0; i < 100; i++) {
			send(QQUSER, "1", "q" + i);
		}
		loginAs("meimei", "123456");
		MsgListActivity list = (MsgListActivity) open(R.id.rel_my_msg);
		ListView lv = loaded(list);
		int i = find(lv, R.id.txt_name, "QQ小粉");
		assertEquals("99+", text(row(lv, i), R.id.txt_count));

		ChatActivity chat = chat(list, lv, "QQ小粉");
		ListView history = (ListView) chat.findViewById(R.id.lv);
		// The chat loads 10 messages per page, oldest first, so row 9 is the newest, q99.
		assertEquals(10, rows(history));
		assertEquals("q99", text(row(history, 9), R.id.content));
		// 滚到顶再下拉: 更早的一页插在前面
		history.scrollListBy(-10000);
		waitFor(() -> history.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 500, 0));
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 500, 0));
		waitFor(() -> rows(history) == 20);
		// The older page (q80 to q89) is inserted before q90 to q99, so the first row becomes q80.
		assertEquals("q80", text(row(history, 0), R.id.content));
		// With an empty input, pressing send adds no row.
		sendButton(chat);
		assertEquals(20, rows(history));
		// 没发消息: 结果 3, 只清未读数
		assertEquals(3, back(chat, list));
		assertEquals("q99", text(row(lv, i), R.id.txt_content));
		assertEquals(View.INVISIBLE, row(lv, i).findViewById(R.id.txt_count).getVisibility());

		// 结果 2 (最后一条发在一小时前): 列表从第 1 页重新加载
		send(MEIMEI, "3", "好的");
		// Result code 2 is delivered by hand here; the list then reloads from page 1 and picks up
		// the message just sent.
		shadowOf(list).receiveResult(chat.getIntent(), 2, null);
		waitFor(() -> rows(lv) > 0);
		assertEquals("好的", text(row(lv, find(lv, R.id.txt_name, "QQ小粉")), R.id.txt_content));
	}

	@Test
	public void chatTakesBackAMessageThatFailedToSend() throws Exception {
		send(LILY, "1", "在吗?");
		loginAs("meimei", "123456");
		MsgListActivity list = (MsgListActivity) open(R.id.rel_my_msg);
		ChatActivity chat = chat(list, loaded(list), "莉莉");
		ListView history = (ListView) chat.findViewById(R.id.lv);
		int n = rows(history);
		// Makes the server fail sendPrivateMsg, so the row added optimistically must be removed
		// again when the failure toast appears.
		StubServer.failing.add("sendPrivateMsg");
		((EditText) chat.findViewById(R.id.edit)).setText("发不出去");
		sendButton(chat);
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n, rows(history));
		// 没发出消息: 结果 3
		assertEquals(3, back(chat, list));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void dynamicsShowWhoDidWhatPageOnMoreAndOpenByKind() throws Exception {
		// 一条日记评论, 再十条帖子评论: 第 11 条动态是日记
		for (int i = 0; i < 11; i++) {
			// Dynamics list newest first with 10 per page: the ten post comments fill page one,
			// and the diary comment, sent first, lands at index 10 once more is loaded.
			call("addPostComment", "id", "", "commentid", i == 0 ? "community-1002-1" : "community-2009-1", "content", "同问" + i,
					"anonymous", "0", "sign", LILY, "dosubmit", "");
		}
		loginAs("meimei", "123456");
		Activity dynamics = open(R.id.rel_my_dynamic);
		ListView lv = loaded(dynamics);
		assertEquals(10, rows(lv));
		View first = row(lv, 0);
		assertEquals("莉莉", text(first, R.id.txt_name));
		assertEquals("评论了", text(first, R.id.txt_type));
		assertEquals("瘦脸针多久打一次?", text(first, R.id.txt_content));
		assertFalse(text(first, R.id.txt_date).isEmpty());
		// Position 11 is header plus 10 rows, i.e. the footer that loads the next page.
		View more = lv.getAdapter().getView(11, null, lv);
		assertTrue(more.isEnabled());
		more.performClick();
		waitFor(() -> rows(lv) > 10);
		tapOpens(dynamics, lv, 0, PostDetailActivity.class, "2009");
		tapOpens(dynamics, lv, 10, DiaryDetailActivity.class, "1002");
		// 别的类型没有页面可开, 点了什么也不开
		Field list = DynamicListActivity.class.getDeclaredField("dynamicList");
		list.setAccessible(true);
		((List<Dynamic>) list.get(dynamics)).get(0).setType(2);
		lv.performItemClick(row(lv, 0), 1, 0);
		assertNull(shadowOf(dynamics).getNextStartedActivity());

		loginAs("meili", "123456");
		Activity hospital = open(R.id.rel_my_dynamic);
		ListView mine = loaded(hospital);
		// A different account sees a follow dynamic, which opens hospital 11.
		tapOpens(hospital, mine, find(mine, R.id.txt_type, "关注了"), HospitalMainActivity.class, "11");
	}

	@Test
	public void followsOpenTheirTargetAndDeleteRemovesTheRow() throws Exception {
		// Adds one more liked item for MEIMEI before the favourites list loads.
		call("addLiked", "type", "4", "id", "2013", "sign", MEIMEI);
		loginAs("meimei", "123456");
		Activity follows = open(R.id.txt_attention);
		ListView lv = loaded(follows);
		tapOpens(follows, lv, find(lv, R.id.txt_title, "美丽人生医疗美容医院"), HospitalMainActivity.class, "11");
		tapOpens(follows, lv, find(lv, R.id.txt_title, "隆胸三个月真实感受"), PostDetailActivity.class, "2003");
		tapOpens(follows, lv, find(lv, R.id.txt_title, "吸脂一个月"), DiaryDetailActivity.class, "1021");

		int n = rows(lv);
		row(lv, find(lv, R.id.txt_title, "玻尿酸能维持多久")).findViewById(R.id.img_del).performClick();
		// Deletion is asynchronous, so this waits for the row count to drop by one.
		waitFor(() -> rows(lv) == n - 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, find(lv, R.id.txt_title, "玻尿酸能维持多久"));
		// Also checks that the favourite is gone on the server, not only in the list.
		assertFalse(call("getFavorite", "sign", MEIMEI).contains("玻尿酸能维持多久"));
	}

	@Test
	public void twoQuickDeletesRemoveBothFavourites() throws Exception {
		loginAs("meimei", "123456");
		Activity follows = open(R.id.txt_attention);
		ListView lv = loaded(follows);
		int n = rows(lv);
		String a = text(row(lv, 0), R.id.txt_title), b = text(row(lv, 1), R.id.txt_title);
		// Drains the main looper so nothing is pending before the first delete.
		shadowOf(Looper.getMainLooper()).idle();
		row(lv, 0).findViewById(R.id.img_del).performClick();
		// 第一条的回复已排进主线程, 再点第二条
		for (int t = 0; t < 500 && shadowOf(Looper.getMainLooper()).isIdle(); t++) {
			Thread.sleep(10);
		}
		row(lv, 1).findViewById(R.id.img_del).performClick();
		waitFor(() -> rows(lv) == n - 2);
		assertEquals(-1, find(lv, R.id.txt_title, a));
		assertEquals(-1, find(lv, R.id.txt_title, b));
	}

	@Test
	public void myPostsAndMyDiaryBooksOpenTheirDetail() throws Exception {
		loginAs("meimei", "123456");
		Activity posts = open(R.id.txt_post);
		ListView lv = loaded(posts);
		assertTrue(find(lv, R.id.txt_title, "埋线和全切怎么选?") >= 0);
		tapOpens(posts, lv, find(lv, R.id.txt_title, "我的私人记录"), PostDetailActivity.class, "2012");

		Activity diaries = open(R.id.txt_diary);
		ListView books = loaded(diaries);
		// The server's first diary is expected as the first row; tapping it passes the owner as
		// the uid extra 1.
		JSONObject newest = new JSONObject(call("getDiary", "sign", MEIMEI)).getJSONArray("data").getJSONObject(0);
		assertEquals(newest.getString("title"), text(row(books, 0), R.id.txt_title));
		assertEquals("1", tapOpens(diaries, books, 0, DiaryBookDetailActivity.class, newest.getString("id")).getStringExtra("uid"));
	}

	@Test
	public void myOffersShowTheirStateAndOpenTheOffer() throws Exception {
		loginAs("meimei", "123456");
		Activity offers = open(R.id.txt_activity);
		ListView lv = loaded(offers);
		assertEquals("进行中", text(row(lv, find(lv, R.id.txt_title, "双眼皮限时特惠3800元")), R.id.btn_status));
		assertEquals("已结束", text(row(lv, find(lv, R.id.txt_title, "冬季光子嫩肤特惠(已结束)")), R.id.btn_status));
		tapOpens(offers, lv, find(lv, R.id.txt_title, "双眼皮限时特惠3800元"), PrefDetailActivity.class, "201");
		// 第一页是 page=1, 下一次要第 2 页
		Field pageNo = MyPrefActivity.class.getDeclaredField("pageNo");
		pageNo.setAccessible(true);
		// Loading page 1 must leave pageNo at 2, the next page to request.
		assertEquals(2, pageNo.getInt(offers));
	}

	@Test
	public void systemNoticesLoadAndStopPullUpAtTheLastPage() throws Exception {
		loginAs("meimei", "123456");
		ListView lv = loaded(open(R.id.rel_system_notice));
		// Three notices is less than a full page.
		assertEquals(3, rows(lv));
		View first = row(lv, 0);
		assertEquals("五一活动预告", text(first, R.id.txt_title));
		assertEquals("多家医院推出优惠活动, 敬请关注.", text(first, R.id.txt_content));
		// The time must be formatted as yyyy-MM-dd HH:mm.
		assertTrue(text(first, R.id.txt_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// 不足一页: 上拉加载关掉
		View pullUp = ((ViewGroup) lv.getAdapter().getView(4, null, lv)).getChildAt(0);
		assertEquals(View.GONE, pullUp.getVisibility());
	}
}
