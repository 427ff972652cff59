package com.priderex.activity.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.Urls;
import com.priderex.core.net.AsyncImgLoader;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Diary;
import com.priderex.stub.server.StubServer;
import com.priderex.view.pla.XListView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest extends AppTestCase {

	/**
	 * Builds an app-API address on Urls.HOST; callers may append further query parameters after
	 * the action name, as in "getPostGroups&pageSize=10&page=2".
	 */
	static String url(String action) {
		return Urls.HOST + "/index.php?m=appapi&c=index&a=" + action;
	}

	/** 首页先存好项目树, 再从主界面的日记tab打开日记墙 */
	static DiaryBookListActivity wall() throws Exception {
		// The home tab must be opened first: its screen stores the project tree, 13 top-level
		// projects under parent "0", which the wall's project pane later lists.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		open(tab(main, 0));
		waitFor(() -> new ProjectDao(main).getProjectsByParent("0").size() == 13);
		// 版本检查的对话框等它出来, 不让它晚到别的测试里
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The wall counts as ready once its first page of 10 books is listed.
		DiaryBookListActivity wall = open(tab(main, 1));
		waitFor(() -> xlv(wall).getCount() == 10);
		return wall;
	}

	/**
	 * Selecting the tab and reading its content intent gives the intent the TabHost would launch;
	 * the activity itself is built separately by open().
	 */
	static Intent tab(MainActivity main, int tab) {
		main.setCurrentSelected(tab);
		return shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The unchecked cast lets callers assign the result to the type they expect; a mismatch
		// only shows up as a ClassCastException at that assignment.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static XListView xlv(DiaryBookListActivity wall) {
		return (XListView) wall.findViewById(R.id.xlv);
	}

	static View row(AbsListView list, int i) {
		// Asks the adapter for a fresh view at position i with no view to reuse, so the row exists
		// without the list being laid out; clicks on it reach only listeners that the adapter set
		// on it.
		return list.getAdapter().getView(i, null, list);
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_reply);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String name(Intent intent) {
		// The greedy pattern removes everything up to the last dot, e.g.
		// "com.priderex.activity.member.LoginActivity" becomes "LoginActivity".
		return intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	static Intent next(Activity activity) {
		// getNextStartedActivity consumes the intent it returns, so successive calls give later
		// started activities, or null when none was started since.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Sets the touch-scroll state first, then reports the first visible item as 0 with all
	 * getCount() items visible out of that same total, so the list sees its end as reached; the
	 * tests rely on this to load the next page.
	 */
	static void scrollToEnd(XListView xlv) {
		xlv.onScrollStateChanged(xlv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		xlv.onScroll(xlv, 0, xlv.getCount(), xlv.getCount());
	}

	/** 墙上日记本id的卡片, 不在已载入的页里就滚到底再载一页 */
	static View card(DiaryBookListActivity wall, String id) {
		// Walks the loaded rows in order and returns a freshly built row view for the book whose
		// id matches.
		XListView xlv = xlv(wall);
		for (int i = 0;; i++) {
			// When the index runs past the loaded rows, the list is scrolled to its end and the
			// loop waits for more; the loop has no bound of its own, so an id absent from every
			// page ends in waitFor's 15-second timeout.
			if (i == xlv.getCount()) {
				scrollToEnd(xlv);
				// Copied into an effectively final local because the lambda cannot capture the
				// loop variable i, which keeps changing.
				int loaded = i;
				waitFor(() -> xlv.getCount() > loaded);
			}
			if (((Diary) xlv.getItemAtPosition(i)).getId().equals(id)) {
				return row(xlv, i);
			}
		}
	}

	/**
	 * Opens the book's detail screen from the intent that the card click started; card() loads
	 * later pages if the book is not on the first.
	 */
	static DiaryBookDetailActivity book(String id) throws Exception {
		DiaryBookListActivity wall = wall();
		card(wall, id).performClick();
		return open(next(wall));
	}

	@Test
	public void wallPagesRefreshesAndOpensBooksAndHospitals() throws Exception {
		DiaryBookListActivity wall = wall();
		XListView xlv = xlv(wall);
		// The expected total is the first page of 10 plus however many books the server returns
		// for page 2, parsed by the app's own code, so the total follows the server's current
		// data.
		int all = 10 + CreateData.getDiaryList(post(url("getPostGroups&pageSize=10&page=2"))).size();
		// 前照为 null、空串或单个串的日记也照样列出, 前照为空
		for (String before : new String[] { "null", "\"\"", "\"a/b.jpg\"" }) {
			Diary d = CreateData.getDiaryList("{\"data\":[{\"id\":\"1\",\"photos_before\":" + before + "}]}").get(0);
			assertEquals(0, d.getBeforePhotoUrls().size());
		}
		// Loads page 2; the count must then reach exactly the total read from the server.
		scrollToEnd(xlv);
		waitFor(() -> xlv.getCount() == all);
		scrollToEnd(xlv); // 最后一页不满10本, 不再加载
		// The sleep gives any request the second scroll might have started time to reply, and
		// waitFor(() -> true) runs the main looper once so such a reply would land before the
		// count is checked.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(all, xlv.getCount());

		View card = card(wall, "104");
		// Tapping the hospital name on book 104's card starts no screen, whereas tapping the card
		// body opens the book with its id.
		card.findViewById(R.id.txt_hospital).performClick();
		assertNull(next(wall));
		card.performClick();
		Intent book = next(wall);
		assertEquals("DiaryBookDetailActivity", name(book));
		assertEquals("104", book.getStringExtra("id"));
		// Book 101's hospital link passes the hospital id 11, not the book id.
		card(wall, "101").findViewById(R.id.txt_hospital).performClick();
		assertEquals("11", next(wall).getStringExtra("id"));

		// 下拉刷新回到第一页
		int[] ys = { 10, 40, 120, 400, 400 };
		// Feeds a down at y 10, moves to 40, 120 and 400, then an up at 400, all at x 50: a pull
		// long enough to refresh, after which the list is emptied at once and refilled with the
		// first page of 10.
		for (int i = 0; i < ys.length; i++) {
			xlv.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, ys[i], 0));
		}
		assertEquals(0, xlv.getCount());
		waitFor(() -> xlv.getCount() == 10);
	}

	@Test
	public void projectFilterListsTheStoredTreeAndReloadsTheWall() throws Exception {
		DiaryBookListActivity wall = wall();
		View pane = wall.findViewById(R.id.lin_pro);
		// The project button shows the filter pane, which lists the tree stored when the home tab
		// was opened.
		wall.findViewById(R.id.txt_search_by_pro).performClick();
		assertEquals(View.VISIBLE, pane.getVisibility());
		ListView parents = (ListView) wall.findViewById(R.id.lv_parent_project);
		// 14 rows: the 13 stored top-level projects plus a leading "全部" row, whose label carries a
		// left compound drawable, index 0 of getCompoundDrawables.
		assertEquals(14, parents.getCount());
		TextView all = (TextView) row(parents, 0).findViewById(R.id.txt_project_name);
		assertEquals("全部", all.getText().toString());
		assertTrue(all.getCompoundDrawables()[0] != null);
		// Choosing parent row 1 fills the sub list with that project's 3 children; each sub row
		// holds its own children as views inside lin_sub_pro.
		parents.performItemClick(null, 1, 0);
		ListView subs = (ListView) wall.findViewById(R.id.lv_sub_project);
		assertEquals(3, subs.getCount());
		assertEquals("双眼皮", text(row(subs, 0), R.id.txt_pro_name));
		ViewGroup children = (ViewGroup) row(subs, 0).findViewById(R.id.lin_sub_pro);
		assertEquals("埋线双眼皮", ((TextView) children.getChildAt(0)).getText().toString());

		// Picking a leaf hides the pane as INVISIBLE, empties the wall and reloads it; every book
		// returned must name the picked project, and book 101 must be among them.
		children.getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, pane.getVisibility());
		XListView xlv = xlv(wall);
		assertEquals(0, xlv.getCount());
		waitFor(() -> xlv.getCount() > 0);
		boolean has101 = false;
		for (int i = 0; i < xlv.getCount(); i++) {
			Diary diary = (Diary) xlv.getItemAtPosition(i);
			assertTrue(diary.getProjectName().contains("埋线双眼皮"));
			has101 |= diary.getId().equals("101");
		}
		assertTrue(has101);

		// Choosing the all row again empties the sub list and reloads the unfiltered first page of
		// 10.
		wall.findViewById(R.id.txt_search_by_pro).performClick();
		parents.performItemClick(null, 0, 0);
		assertEquals(0, subs.getCount());
		waitFor(() -> xlv.getCount() == 10);
	}

	static String daysAgo(int days) {
		// The long literal makes the product long, so days * 86400000 cannot overflow int; e.g. 3
		// gives the local date three days back in yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void writeAsksForLoginThenOffersOwnBooksAndTheBookAddsAndReloads() throws Exception {
		DiaryBookListActivity wall = wall();
		View write = wall.findViewById(R.id.img_create_diary);
		write.performClick();
		// Without a logged-in user the write button opens the login screen.
		assertEquals("LoginActivity", name(next(wall)));
		String sign = loginAs("meimei", "123456").getSign();
		// Creates a book on the server for the logged-in user, dated three days back, so the popup
		// has at least one own book; the expected count is then read from the server.
		post(url("createPostGroup"), "sign", sign, "info[hospital_id]", "12", "info[operation_date]", daysAgo(3), "select_item[]", "1221");
		int books = CreateData.getMyDiaryList(post(url("getAllDiarys"), "sign", sign)).size();
		// With a user now set, the same button shows a popup of the user's own books instead and
		// dims the wall window to alpha 0.5.
		write.performClick();
		waitFor(() -> shadowOf(wall.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(wall.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(0.5f, wall.getWindow().getAttributes().alpha, 0);
		ListView mine = (ListView) popup.getContentView().findViewById(R.id.lv_my_diary);
		assertEquals(books, mine.getCount());
		// Create in the popup opens the new-book screen; picking row 0 opens that book with isAdd
		// set, and cancel closes the popup and restores alpha 1.
		popup.getContentView().findViewById(R.id.txt_create).performClick();
		assertEquals("CreateDiaryBookActivity", name(next(wall)));
		mine.performItemClick(null, 0, 0);
		Intent intent = next(wall);
		assertEquals(((Diary) mine.getItemAtPosition(0)).getId(), intent.getStringExtra("id"));
		assertTrue(intent.getBooleanExtra("isAdd", false));
		popup.getContentView().findViewById(R.id.txt_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1f, wall.getWindow().getAttributes().alpha, 0);

		// 刚建的日记本: 写日记回来后重新载入, 只给自己看的日记本人也看得到
		DiaryBookDetailActivity book = open(intent);
		ListView list = list(book);
		// Loading is done once the footer is gone; a book with no entries yet lists only its
		// header row, so the count is 1.
		waitFor(() -> list.getAdapter() != null && list.getFooterViewsCount() == 0);
		assertEquals(1, list.getCount());
		View head = row(list, 0);
		// The header shows the name that goes with hospital_id 12, given when the book was
		// created.
		assertEquals("华美整形外科", text(head, R.id.txt_hospital));
		head.findViewById(R.id.btn_msg).performClick();
		Intent chat = next(book);
		assertEquals("ChatActivity", name(chat));
		assertEquals("1", chat.getStringExtra("id"));
		head.findViewById(R.id.rel_add).performClick();
		// The add button starts the entry screen for a result; the entry is then posted straight
		// to the server with show_status 2, dated today, and RESULT_OK is fed back so the book
		// reloads and lists it as row 1.
		IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
		assertEquals("CreateDiaryActivity", name(add.intent));
		post(url("createPost"), "sign", sign, "info[post_type]", "0", "info[title]", "自己看的第三天", "info[show_status]", "2",
				"info[post_date]", daysAgo(0), "info[content]", "好多了", "info[comm_gid]", add.intent.getStringExtra("id"));
		shadowOf(book).receiveResult(add.intent, Activity.RESULT_OK, null);
		waitFor(() -> list.getCount() == 2);
		assertEquals("自己看的第三天", text(row(list, 1), R.id.txt_title));
		// The recovery time counts from the operation date, three days back, to the entry's date
		// today, which gives "3天后".
		assertEquals("3天后", text(row(list, 1), R.id.txt_recover_time));
	}

	@Test
	public void bookShowsHeaderAndPagedEntriesAndOpensThem() throws Exception {
		DiaryBookDetailActivity book = book("101");
		ListView list = list(book);
		// 1 + 8 + 1 is the header, the first 8 entries and a load-more footer row.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1 + 8 + 1);
		View head = row(list, 0);
		assertEquals("美美", text(head, R.id.txt_author));
		// The project text carries a trailing space, which the expected value keeps.
		assertEquals("埋线双眼皮 ", text(head, R.id.txt_project));
		assertEquals("美丽人生医疗美容医院", text(head, R.id.txt_hospital));
		assertEquals(View.GONE, head.findViewById(R.id.img_auth_status).getVisibility());
		((ViewGroup) head.findViewById(R.id.lin_img)).getChildAt(1).performClick();
		Intent viewer = next(book);
		assertEquals(2, viewer.getStringArrayListExtra("list").size());
		assertEquals(viewer.getStringArrayListExtra("list").get(1), viewer.getStringExtra("image"));
		head.findViewById(R.id.btn_msg).performClick();
		assertEquals("LoginActivity", name(next(book)));
		assertEquals("39天后", text(row(list, 1), R.id.txt_recover_time));
		assertEquals("术后第39天", text(row(list, 1), R.id.txt_title));
		// 列表只把可选的行当作点击: 头部不是日记
		assertFalse(list.getAdapter().isEnabled(0));

		// Clicking the footer row loads the rest: the footer goes away and 9 entries follow the
		// header.
		row(list, 9).performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(1 + 9, list.getCount());
		// Position 9 is now the ninth and last entry, whose id is 1001.
		list.performItemClick(null, 9, 0);
		assertEquals("1001", next(book).getStringExtra("id"));
	}

	@Test
	public void addAndMessageWhenTheBookOrEntryFailedToLoad() throws Exception {
		loginAs("meimei", "123456");
		// Both detail requests fail at the stub server, so neither the book header nor the entry
		// gets any data.
		StubServer.failing.add("getDetailGroup");
		StubServer.failing.add("getDetailPost");
		DiaryBookDetailActivity book = Robolectric.buildActivity(DiaryBookDetailActivity.class,
				new Intent().putExtra("id", "101").putExtra("isAdd", true)).setup().get();
		// 头部加载失败: 添加仍写进这本日记
		new DiaryBookHeadView(book, "101", true).initView(second -> {}).findViewById(R.id.rel_add).performClick();
		// The header view was built directly with book id 101 and the add flag, and the lambda
		// given to initView does nothing; even without loaded data, add passes the id it was built
		// with.
		Intent add = next(book);
		assertEquals("CreateDiaryActivity", name(add));
		assertEquals("101", add.getStringExtra("id"));
		// 日记加载失败: 发消息什么也不做
		DiaryDetailActivity entry = Robolectric.buildActivity(DiaryDetailActivity.class,
				new Intent().putExtra("id", "1001")).setup().get();
		entry.findViewById(R.id.lin_send_msg).performClick();
		assertNull(next(entry));
	}

	@Test
	public void hospitalBookAndItsEntryWearTheBadge() throws Exception {
		// Book 106 carries the badge; tapping the author area opens the hospital's main screen
		// with id 11 instead of a user screen.
		DiaryBookDetailActivity book = book("106");
		ListView list = list(book);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1 + 2);
		View head = row(list, 0);
		assertEquals(View.VISIBLE, head.findViewById(R.id.img_auth_status).getVisibility());
		head.findViewById(R.id.rel_user).performClick();
		Intent hospital = next(book);
		assertEquals("HospitalMainActivity", name(hospital));
		assertEquals("11", hospital.getStringExtra("id"));
		list.performItemClick(null, 1, 0);
		DiaryDetailActivity entry = open(next(book));
		waitFor(() -> list(entry).getAdapter() != null);
		// Row 0 of the entry's list is its content view, which shows the badge as well.
		View content = row(list(entry), 0);
		assertEquals("本院案例: 术后1月", text(content, R.id.txt_title));
		assertEquals(View.VISIBLE, content.findViewById(R.id.img_auth_status).getVisibility());
	}

	@Test
	public void entryShowsRatingsAndCommentsTakesRepliesAndFollows() throws Exception {
		DiaryBookDetailActivity book = book("101");
		ListView list = list(book);
		// Waits for the first page with its footer, then loads the second page, so the last list
		// position becomes the entry checked below.
		waitFor(() -> list.getFooterViewsCount() == 1 && list.getCount() == 1 + 8 + 1);
		row(list, 9).performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		list.performItemClick(null, list.getCount() - 1, 0);
		DiaryDetailActivity entry = open(next(book));
		ListView replies = list(entry);
		waitFor(() -> replies.getAdapter() != null);
		View content = row(replies, 0);
		assertEquals("术后第2天", text(content, R.id.txt_title));
		assertEquals("2天后", text(content, R.id.txt_recover_time));
		assertEquals("美美", text(content, R.id.txt_poster));
		// The content holds 2 child views; each of the four rating rows must have a child count of
		// 3, 2, 3 and 3 in that order.
		assertEquals(2, ((ViewGroup) content.findViewById(R.id.lin_content)).getChildCount());
		int[] rows = { R.id.lin_satisfied, R.id.lin_swelling, R.id.lin_pain, R.id.lin_scar }, raty = { 3, 2, 3, 3 };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(raty[i], ((ViewGroup) content.findViewById(rows[i])).getChildCount());
		}
		// top is the number of top-level comments, the list count minus the content row; the
		// content's reply counter must show that same number.
		int top = replies.getCount() - 1;
		assertEquals(String.valueOf(top), text(content, R.id.txt_reply));
		View comment = row(replies, 1);
		assertEquals("莉莉", text(comment, R.id.txt_poster));
		ViewGroup nested = (ViewGroup) comment.findViewById(R.id.lin_reply);
		// inner is the number of nested replies under the first comment before this test adds any.
		int inner = nested.getChildCount();
		assertEquals("美美", text(nested.getChildAt(0), R.id.txt_name));

		View follow = entry.findViewById(R.id.lin_add_attention);
		follow.performClick();
		// Following without a user opens login; the test then logs in and uses the reply box.
		assertEquals("LoginActivity", name(next(entry)));
		loginAs("meimei", "123456");
		EditText input = (EditText) entry.findViewById(R.id.input);
		// The send control is taken as the second child of the reply layout.
		View send = ((ViewGroup) entry.findViewById(R.id.reply_layout)).getChildAt(1);
		// btn_reply_post targets the entry itself, so after sending and the reload there is one
		// more top-level comment.
		entry.findViewById(R.id.btn_reply_post).performClick();
		input.setText("谢谢关心");
		send.performClick();
		waitFor(() -> replies.getCount() == 1 + top + 1);
		// The reply button on comment row 1 targets that comment; the test waits until its nested
		// block has grown by 2 children.
		comment.findViewById(R.id.btn_reply).performClick();
		input.setText("再回一句");
		send.performClick();
		// the reply box closes on success, then the entry reloads
		waitFor(() -> ((ViewGroup) row(replies, 1).findViewById(R.id.lin_reply)).getChildCount() == inner + 2);
		assertEquals(View.GONE, entry.findViewById(R.id.reply_layout).getVisibility());

		follow.performClick();
		// The first follow shows one toast; a second follow shows a different one, and waiting for
		// a change of text is needed because the latest toast stays set from the first.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		follow.performClick();
		waitFor(() -> !"关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您已经关注过了", ShadowToast.getTextOfLatestToast());
		entry.findViewById(R.id.lin_send_msg).performClick();
		Intent chat = next(entry);
		assertEquals("ChatActivity", name(chat));
		assertEquals("1", chat.getStringExtra("id"));
	}

	@Test
	public void wallPicturesForgetTheirCacheAndKeepNoCutDownload() throws Exception {
		String photo = null;
		// The first book with a before photo gives an image address that the stub server serves.
		for (Diary d : CreateData.getDiaryList(post(url("getPostGroups&pageSize=20")))) {
			if (photo == null && !d.getBeforePhotoUrls().isEmpty()) {
				photo = d.getBeforePhotoUrls().get(0);
			}
		}
		AsyncImgLoader loader = new AsyncImgLoader();
		ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadDrawable(photo, shown);
		waitFor(() -> shown.getDrawable() != null);
		// After deleteImage drops the cached copy, a new load has nothing to show at once, so the
		// second view's drawable is still null right after the call.
		loader.deleteImage(photo);
		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadDrawable(photo, again);
		assertNull(again.getDrawable());

		// 下载到一半断了: 不留半截文件
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// A one-shot local server replies with a chunked 200 that announces a chunk of hex 400,
		// 1024 bytes, but sends only 100 bytes before the socket closes.
		new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
				s.getOutputStream().write(new byte[100]);
			} catch (IOException e) {
			}
		}).start();
		// The cut transfer must make loadImageFromUrl return null and leave no file under the
		// given name in the picture directory checked below.
		assertNull(loader.loadImageFromUrl("http://127.0.0.1:" + server.getLocalPort() + "/cut/part.jpg", "cutpart.jpg"));
		server.close();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "icnkr/zhengxing/pic/cutpart.jpg").exists());
	}
}
