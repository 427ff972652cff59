package com.priderex.activity.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.core.Urls;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Diary;
import com.priderex.view.pla.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest extends AppTestCase {

	/** 首页先存好项目树, 再从主界面的日记tab打开日记墙 */
	static DiaryBookListActivity wall() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		open(tabIntent(main, 0));
		ProjectDao dao = new ProjectDao(main);
		waitFor(() -> dao.getProjectsByParent("0").size() == 13);
		DiaryBookListActivity wall = open(tabIntent(main, 1));
		waitFor(() -> cards(wall).getCount() == 10);
		return wall;
	}

	static Intent tabIntent(MainActivity main, int tab) {
		main.setCurrentSelected(tab);
		return shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static ListAdapter cards(DiaryBookListActivity wall) {
		return ((XListView) wall.findViewById(R.id.xlv)).getAdapter();
	}

	static void scrollToEnd(XListView xlv) {
		xlv.onScrollStateChanged(xlv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		xlv.onScroll(xlv, 0, xlv.getAdapter().getCount(), xlv.getAdapter().getCount());
	}

	/** 墙上日记本id的卡片, 不在已载入的页里就滚到底再载一页 */
	static View card(DiaryBookListActivity wall, String id) {
		XListView xlv = (XListView) wall.findViewById(R.id.xlv);
		for (int i = 0;; i++) {
			if (i == xlv.getAdapter().getCount()) {
				int loaded = i;
				scrollToEnd(xlv);
				waitFor(() -> xlv.getAdapter().getCount() > loaded);
			}
			if (((Diary) xlv.getAdapter().getItem(i)).getId().equals(id)) {
				return xlv.getAdapter().getView(i, null, xlv);
			}
		}
	}

	static String name(Intent intent) {
		return intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	static String started(Activity activity) {
		return name(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wallPagesRefreshesAndOpensBooksAndHospitals() throws Exception {
		DiaryBookListActivity wall = wall();
		XListView xlv = (XListView) wall.findViewById(R.id.xlv);
		int more = com.priderex.core.CreateData.getDiaryList(post(Urls.HOST
				+ "/index.php?m=appapi&c=index&a=getPostGroups&pageSize=10&page=2")).size();
		scrollToEnd(xlv);
		waitFor(() -> xlv.getAdapter().getCount() == 10 + more);
		scrollToEnd(xlv);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(10 + more, xlv.getAdapter().getCount());

		View card = card(wall, "104");
		card.findViewById(R.id.txt_hospital).performClick();
		assertNull(shadowOf(wall).getNextStartedActivity());
		card.performClick();
		Intent book = shadowOf(wall).getNextStartedActivity();
		assertEquals("DiaryBookDetailActivity", name(book));
		assertEquals("104", book.getStringExtra("id"));
		assertEquals("2", book.getStringExtra("uid"));
		card(wall, "101").findViewById(R.id.txt_hospital).performClick();
		assertEquals("11", shadowOf(wall).getNextStartedActivity().getStringExtra("id"));

		// 下拉刷新回到第一页
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 40, 120, 400 };
		for (int i = 0; i < ys.length; i++) {
			xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals(0, xlv.getAdapter().getCount());
		waitFor(() -> xlv.getAdapter().getCount() == 10);
	}

	@Test
	public void projectFilterListsTheStoredTreeAndReloadsTheWall() throws Exception {
		DiaryBookListActivity wall = wall();
		View pane = wall.findViewById(R.id.lin_pro);
		wall.findViewById(R.id.txt_search_by_pro).performClick();
		assertEquals(View.VISIBLE, pane.getVisibility());
		ListView parents = (ListView) wall.findViewById(R.id.lv_parent_project);
		assertEquals(14, parents.getAdapter().getCount());
		String[] names = { "全部", "眼部", "女性" };
		int[] rows = { 0, 1, 13 };
		for (int i = 0; i < rows.length; i++) {
			TextView name = (TextView) parents.getAdapter().getView(rows[i], null, parents).findViewById(R.id.txt_project_name);
			assertEquals(names[i], name.getText().toString());
			assertTrue(name.getCompoundDrawables()[0] != null);
		}
		parents.performItemClick(null, 1, 0);
		ListView subs = (ListView) wall.findViewById(R.id.lv_sub_project);
		assertEquals(3, subs.getAdapter().getCount());
		View row = subs.getAdapter().getView(0, null, subs);
		assertEquals("双眼皮", ((TextView) row.findViewById(R.id.txt_pro_name)).getText().toString());
		ViewGroup children = (ViewGroup) row.findViewById(R.id.lin_sub_pro);
		assertEquals(2, children.getChildCount());
		assertEquals("埋线双眼皮", ((TextView) children.getChildAt(0)).getText().toString());

		children.getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, pane.getVisibility());
		ListAdapter cards = cards(wall);
		assertEquals(0, cards.getCount());
		waitFor(() -> cards.getCount() > 0);
		boolean has101 = false;
		for (int i = 0; i < cards.getCount(); i++) {
			Diary diary = (Diary) cards.getItem(i);
			assertTrue(diary.getProjectName().contains("埋线双眼皮"));
			has101 |= diary.getId().equals("101");
		}
		assertTrue(has101);

		wall.findViewById(R.id.txt_search_by_pro).performClick();
		parents.performItemClick(null, 0, 0);
		assertEquals(0, subs.getAdapter().getCount());
		waitFor(() -> cards.getCount() == 10);
	}

	@Test
	public void writeButtonAsksForLoginThenOffersOwnBooksInPopup() throws Exception {
		DiaryBookListActivity wall = wall();
		View write = wall.findViewById(R.id.img_create_diary);
		write.performClick();
		assertEquals("LoginActivity", started(wall));
		loginAs("meimei", "123456");
		int books = com.priderex.core.CreateData.getMyDiaryList(post(Urls.HOST + "/index.php?m=appapi&c=index&a=getAllDiarys",
				"sign", "a1000000000000000000000000000001")).size();
		write.performClick();
		waitFor(() -> shadowOf(wall.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(wall.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(0.5f, wall.getWindow().getAttributes().alpha, 0);
		ListView mine = (ListView) popup.getContentView().findViewById(R.id.lv_my_diary);
		assertEquals(books, mine.getAdapter().getCount());
		Diary first = (Diary) mine.getAdapter().getItem(0);
		mine.performItemClick(null, 0, 0);
		Intent book = shadowOf(wall).getNextStartedActivity();
		assertEquals("DiaryBookDetailActivity", name(book));
		assertEquals(first.getId(), book.getStringExtra("id"));
		assertEquals("1", book.getStringExtra("uid"));
		assertTrue(book.getBooleanExtra("isAdd", false));
		popup.getContentView().findViewById(R.id.txt_create).performClick();
		assertEquals("CreateDiaryBookActivity", started(wall));
		popup.getContentView().findViewById(R.id.txt_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1f, wall.getWindow().getAttributes().alpha, 0);
	}

	static DiaryBookDetailActivity book(DiaryBookListActivity wall, String id) throws Exception {
		card(wall, id).performClick();
		return open(shadowOf(wall).getNextStartedActivity());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void bookShowsHeaderAndPagedEntriesAndOpensThem() throws Exception {
		DiaryBookDetailActivity book = book(wall(), "101");
		ListView list = (ListView) book.findViewById(R.id.lv_reply);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 8 + 1);
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("美美", text(head, R.id.txt_author));
		assertEquals("美美的美丽日记", text(head, R.id.txt_title));
		assertEquals("埋线双眼皮 ", text(head, R.id.txt_project));
		assertEquals("美丽人生医疗美容医院", text(head, R.id.txt_hospital));
		assertEquals("王明", text(head, R.id.txt_doctor));
		assertEquals("8000", text(head, R.id.txt_price));
		assertEquals(View.GONE, head.findViewById(R.id.img_auth_status).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.rel_add).getVisibility());
		ViewGroup photos = (ViewGroup) head.findViewById(R.id.lin_img);
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		Intent viewer = shadowOf(book).getNextStartedActivity();
		assertEquals(2, viewer.getStringArrayListExtra("list").size());
		assertEquals(viewer.getStringArrayListExtra("list").get(1), viewer.getStringExtra("image"));
		head.findViewById(R.id.btn_msg).performClick();
		assertEquals("LoginActivity", started(book));

		View first = list.getAdapter().getView(1, null, list);
		assertEquals("39天后", text(first, R.id.txt_recover_time));
		assertEquals("术后第39天", text(first, R.id.txt_title));
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.lin_img)).getChildCount());

		// 列表只把可选的行当作点击: 头部不是日记
		assertFalse(list.getAdapter().isEnabled(0));
		assertTrue(list.getAdapter().isEnabled(1));

		list.getAdapter().getView(9, null, list).performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(1 + 9, list.getAdapter().getCount());
		list.performItemClick(null, 9, 0);
		Intent entry = shadowOf(book).getNextStartedActivity();
		assertEquals("DiaryDetailActivity", name(entry));
		assertEquals("1001", entry.getStringExtra("id"));
	}

	static String daysAgo(int days) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void ownerWritesIntoBookFromPopupAndSeesOwnEntries() throws Exception {
		String sign = loginAs("meimei", "123456").getSign(), url = Urls.HOST + "/index.php?m=appapi&c=index&a=";
		post(url + "createPostGroup", "sign", sign, "info[hospital_id]", "12", "info[operation_date]", daysAgo(3), "select_item[]", "1221");
		DiaryBookListActivity wall = wall();
		wall.findViewById(R.id.img_create_diary).performClick();
		waitFor(() -> shadowOf(wall.getApplication()).getLatestPopupWindow() != null);
		((ListView) shadowOf(wall.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_my_diary))
				.performItemClick(null, 0, 0);
		DiaryBookDetailActivity book = open(shadowOf(wall).getNextStartedActivity());
		ListView list = (ListView) book.findViewById(R.id.lv_reply);
		waitFor(() -> list.getAdapter() != null && list.getFooterViewsCount() == 0);
		assertEquals(1, list.getAdapter().getCount());
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("华美整形外科", text(head, R.id.txt_hospital));
		head.findViewById(R.id.btn_msg).performClick();
		Intent chat = shadowOf(book).getNextStartedActivity();
		assertEquals("ChatActivity", name(chat));
		assertEquals("1", chat.getStringExtra("id"));
		assertEquals("美美", chat.getStringExtra("name"));

		head.findViewById(R.id.rel_add).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
		assertEquals("CreateDiaryActivity", name(add.intent));
		assertEquals(2, add.requestCode);
		String gid = add.intent.getStringExtra("id");
		// 只给自己看的日记: 本人看自己的日记本才有
		post(url + "createPost", "sign", sign, "info[post_type]", "0", "info[title]", "自己看的第三天", "info[show_status]", "2",
				"info[post_date]", daysAgo(0), "info[content]", "好多了", "info[comm_gid]", gid);
		shadowOf(book).receiveResult(add.intent, Activity.RESULT_OK, null);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View entry = list.getAdapter().getView(1, null, list);
		assertEquals("自己看的第三天", text(entry, R.id.txt_title));
		assertEquals("3天后", text(entry, R.id.txt_recover_time));
	}

	@Test
	public void hospitalBookAndItsEntryWearTheBadge() throws Exception {
		DiaryBookDetailActivity book = book(wall(), "106");
		ListView list = (ListView) book.findViewById(R.id.lv_reply);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		View head = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, head.findViewById(R.id.img_auth_status).getVisibility());
		head.findViewById(R.id.rel_user).performClick();
		Intent hospital = shadowOf(book).getNextStartedActivity();
		assertEquals("HospitalMainActivity", name(hospital));
		assertEquals("11", hospital.getStringExtra("id"));
		list.performItemClick(null, 1, 0);
		DiaryDetailActivity entry = open(shadowOf(book).getNextStartedActivity());
		ListView replies = (ListView) entry.findViewById(R.id.lv_reply);
		waitFor(() -> replies.getAdapter() != null);
		View content = replies.getAdapter().getView(0, null, replies);
		assertEquals("本院案例: 术后1月", text(content, R.id.txt_title));
		assertEquals(View.VISIBLE, content.findViewById(R.id.img_auth_status).getVisibility());
	}

	@Test
	public void entryShowsRatingsAndCommentsTakesRepliesAndFollows() throws Exception {
		DiaryBookDetailActivity book = book(wall(), "101");
		ListView list = (ListView) book.findViewById(R.id.lv_reply);
		waitFor(() -> list.getFooterViewsCount() == 1 && list.getAdapter().getCount() == 1 + 8 + 1);
		list.getAdapter().getView(9, null, list).performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		DiaryDetailActivity entry = open(shadowOf(book).getNextStartedActivity());
		ListView replies = (ListView) entry.findViewById(R.id.lv_reply);
		waitFor(() -> replies.getAdapter() != null);
		View content = replies.getAdapter().getView(0, null, replies);
		assertEquals("术后第2天", text(content, R.id.txt_title));
		assertEquals("2天后", text(content, R.id.txt_recover_time));
		assertEquals("美美", text(content, R.id.txt_poster));
		assertEquals("有点肿, 冰敷中.", ((TextView) ((ViewGroup) content.findViewById(R.id.lin_content)).getChildAt(0)).getText().toString());
		int[] rows = { R.id.lin_satisfied, R.id.lin_swelling, R.id.lin_pain, R.id.lin_scar }, raty = { 3, 2, 3, 3 };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(raty[i], ((ViewGroup) content.findViewById(rows[i])).getChildCount());
		}
		int top = replies.getAdapter().getCount() - 1;
		assertEquals(String.valueOf(top), text(content, R.id.txt_reply));
		View comment = replies.getAdapter().getView(1, null, replies);
		assertEquals("莉莉", text(comment, R.id.txt_poster));
		ViewGroup nested = (ViewGroup) comment.findViewById(R.id.lin_reply);
		int inner = nested.getChildCount();
		assertEquals("美美", text(nested.getChildAt(0), R.id.txt_name));

		View follow = entry.findViewById(R.id.lin_add_attention);
		follow.performClick();
		assertEquals("LoginActivity", started(entry));
		loginAs("meimei", "123456");
		EditText input = (EditText) entry.findViewById(R.id.input);
		entry.findViewById(R.id.btn_reply_post).performClick();
		assertEquals(View.VISIBLE, entry.findViewById(R.id.reply_layout).getVisibility());
		input.setText("谢谢关心");
		((ViewGroup) entry.findViewById(R.id.reply_layout)).getChildAt(1).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 1 + top + 1);
		assertEquals(View.GONE, entry.findViewById(R.id.reply_layout).getVisibility());
		comment.findViewById(R.id.btn_reply).performClick();
		input.setText("再回一句");
		((ViewGroup) entry.findViewById(R.id.reply_layout)).getChildAt(1).performClick();
		waitFor(() -> entry.findViewById(R.id.reply_layout).getVisibility() == View.GONE);
		View again = replies.getAdapter().getView(1, null, replies);
		assertEquals(inner + 2, ((ViewGroup) again.findViewById(R.id.lin_reply)).getChildCount());

		follow.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		follow.performClick();
		waitFor(() -> !"关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您已经关注过了", ShadowToast.getTextOfLatestToast());
		entry.findViewById(R.id.lin_send_msg).performClick();
		Intent chat = shadowOf(entry).getNextStartedActivity();
		assertEquals("ChatActivity", name(chat));
		assertEquals("1", chat.getStringExtra("id"));
	}
}
