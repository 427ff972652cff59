/*
 * Tests the post board list. openBoard reaches it through the main tab, loadMore clicks the footer
 * to fetch the next page, and row renders a single post through the inner adapter. The tests cover
 * post rows, paging, pull-to-refresh, load failures, and the publish button's login and
 * verification checks. Positions in xlvPost's own adapter are offset by one header row, while
 * postAdapter positions match postList indices.
 */
package com.priderex.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.member.diary.publish.diary.CreateDiaryActivity;
import com.priderex.stub.server.StubServer;
import com.priderex.view.pullrefreshLv.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostListActivityTest extends AppTestCase {

	/** 从主界面的帖子标签进入版块, 等第一页到达 */
	static PostListActivity openBoard() {
		// 用户是点着进来的: 窗口处于触摸模式, 列表没有选中项
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 2 is the posts tab; its content intent is what MainActivity would launch, and
		// it is reused to build PostListActivity.
		main.setCurrentSelected(2);
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		PostListActivity board = Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
		// Ten is the first page size, as the test below asserts.
		waitFor(() -> board.postList.size() >= 10);
		return board;
	}

	/** 点"加载更多", 等第二页到达 */
	static void loadMore(PostListActivity board) {
		// With one header row before the posts, the footer sits at postList.size() + 1; for ten
		// posts that is position 11.
		View footer = board.xlvPost.getAdapter().getView(board.postList.size() + 1, null, board.xlvPost);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.txt_more).getVisibility());
		footer.performClick();
		waitFor(() -> board.postList.size() > 10);
	}

	static View row(PostListActivity board, String id) {
		for (int i = 0; i < board.postList.size(); i++) {
			if (board.postList.get(i).getId().equals(id)) {
				// postAdapter holds only the posts, so index i is used as is, without the header
				// offset.
				return board.postAdapter.getView(i, null, board.xlvPost);
			}
		}
		// Failing here with the id keeps a missing post from turning into a null-pointer error
		// later in the test.
		throw new AssertionError("no post " + id);
	}

	@Test
	public void boardShowsPostsPagesAndRefreshes() {
		PostListActivity board = openBoard();
		XListView lv = board.xlvPost;
		assertEquals(10, board.postList.size());
		assertEquals("2001", board.postList.get(0).getId());
		View pinned = row(board, "2001");
		assertEquals(R.drawable.top, shadowOf(pinned.findViewById(R.id.img_top_state).getBackground()).getCreatedFromResId());
		assertEquals(1, ((LinearLayout) pinned.findViewById(R.id.lin_imgs)).getChildCount());
		TextView poster = (TextView) pinned.findViewById(R.id.txt_poster);
		// Index 0 of getCompoundDrawables is the left drawable, where the hospital icon must be.
		assertEquals(R.drawable.post_icn_hospital, shadowOf(poster.getCompoundDrawables()[0]).getCreatedFromResId());
		View anonymous = row(board, "2007");
		assertEquals("匿名用户", ((TextView) anonymous.findViewById(R.id.txt_poster)).getText().toString());
		assertEquals(R.drawable.tie, shadowOf(anonymous.findViewById(R.id.img_top_state).getBackground()).getCreatedFromResId());

		int footers = lv.getFooterViewsCount();
		loadMore(board);
		// A second page shorter than ten ends the list and removes the load-more footer, leaving
		// one footer fewer.
		assertTrue(board.postList.size() < 20);
		assertEquals(footers - 1, lv.getFooterViewsCount());
		assertEquals(2, ((LinearLayout) row(board, "2003").findViewById(R.id.lin_imgs)).getChildCount());

		// 下拉刷新: 重新加载第一页
		long t = SystemClock.uptimeMillis();
		// Pressing at y 0 and moving to y 800 drags the list far enough that releasing starts a
		// refresh; all three events share one timestamp.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 800, 0));
		// Refresh replaces the list with the first page only, so the size drops back to 10 and the
		// removed footer comes back.
		waitFor(() -> board.postList.size() == 10);
		assertEquals(footers, lv.getFooterViewsCount());

		// 加载失败: "加载更多"恢复可点, 下拉刷新收起, 列表还在
		StubServer.failing.add("getPosts");
		// The last adapter position is the load-more footer.
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		more.performClick();
		// The footer is disabled while loading and must be enabled again once the failed request
		// returns.
		waitFor(() -> more.isEnabled());
		assertEquals(View.VISIBLE, more.findViewById(R.id.txt_more).getVisibility());
		// The hint text is the first leaf three levels down in the header view at position 0.
		TextView hint = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) lv.getAdapter().getView(0, null, lv))
				.getChildAt(0)).getChildAt(0)).getChildAt(0);
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 800, 0));
		// The header shows "refreshing" as soon as the gesture ends and returns to "pull to
		// refresh" after the failed request.
		assertEquals("正在刷新...", hint.getText().toString());
		waitFor(() -> hint.getText().toString().equals("下拉刷新"));
		assertEquals(10, board.postList.size());
	}

	@Test
	public void publishNeedsLoginAndVerifiedAccountThenReloadsBoard() throws Exception {
		PostListActivity board = openBoard();
		View create = board.findViewById(R.id.img_create_post);
		// While logged out, the create button opens LoginActivity.
		create.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

		// newclinic gets a "not verified" toast and no activity is started.
		loginAs("newclinic", "123456");
		create.performClick();
		assertEquals("尚未认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(board).getNextStartedActivity());

		loginAs("lily", "123456");
		create.performClick();
		IntentForResult started = shadowOf(board).getNextStartedActivityForResult();
		assertEquals(CreateDiaryActivity.class.getName(), started.intent.getComponent().getClassName());
		// The create screen is started for a result, with type 1 in its intent.
		assertEquals(1, started.intent.getIntExtra("type", 0));
		// 发帖成功返回后版块重新加载第一页
		loadMore(board);
		shadowOf(board).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> board.postList.size() == 10);
	}
}
