/*
 * Drives the post detail screen end to end under Robolectric. openDetail walks from the main tab
 * through the board list to one post, and the other helpers read rows, tap images and send replies
 * on the activity it returns. The tests check the header, nested replies, the image viewer intent,
 * the login gate on replying and following, posting and reloading replies, and the chat launch. A
 * failing getDetailPost call checks that messaging then starts nothing. loginAsNewUser changes
 * Global's user, so clicks made after it behave differently from those made before it.
 */
package com.priderex.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.R;
import com.priderex.activity.ShowImageActivity;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.Urls;
import com.priderex.stub.server.StubServer;
import com.priderex.view.MyProgressDialog;
import com.priderex.view.TxtAndImgLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest extends AppTestCase {

	/** 在版块里点帖子, 打开详情并等内容到达 */
	static PostDetailActivity openDetail(String id) {
		// The second page is loaded as well, so posts beyond the first ten can be found. The while
		// loop below has no bound and throws IndexOutOfBoundsException if the id is on neither
		// page.
		PostListActivity board = PostListActivityTest.openBoard();
		PostListActivityTest.loadMore(board);
		int i = 0;
		while (!board.postList.get(i).getId().equals(id)) {
			i++;
		}
		// Adapter position 0 of xlvPost is the pull-to-refresh header, so post i is clicked at i +
		// 1. The intent this starts is then used to build the detail activity directly.
		board.xlvPost.performItemClick(null, i + 1, 0);
		Intent intent = shadowOf(board).getNextStartedActivity();
		assertEquals(id, intent.getStringExtra("id"));
		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		// contentView stays null until the post body has arrived, so callers can read its header
		// view as soon as this returns.
		waitFor(() -> detail.contentView != null);
		return detail;
	}

	static View replyRow(PostDetailActivity detail, int position) {
		// Reply adapter positions run one ahead of reply indices: reply 0 is at position 1, and
		// the last reply is at getCount() - 1.
		return detail.lvReply.getAdapter().getView(position + 1, null, detail.lvReply);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String content(View view) {
		// The first child of the row's TxtAndImgLayout holds the text part of the content; images
		// are further children, which tapImage relies on.
		TextView text = (TextView) ((TxtAndImgLayout) view.findViewById(R.id.lin_content)).getChildAt(0);
		return text.getText().toString();
	}

	/** 点帖子里的第n张图, 返回查看器的意图 */
	static Intent tapImage(PostDetailActivity detail, int n) {
		ViewGroup content = detail.contentView.linContent;
		for (int i = 0; i < content.getChildCount(); i++) {
			// Only ImageViews decrement n, because && skips the decrement for other views. For n =
			// 1, the first image fails the test (1 != 0) and leaves n at 0; the second image
			// passes (0 == 0) and is clicked. With fewer than n + 1 images, nothing is clicked.
			if (content.getChildAt(i) instanceof ImageView && n-- == 0) {
				content.getChildAt(i).performClick();
			}
		}
		return shadowOf(detail).getNextStartedActivity();
	}

	/** 注册一个新用户并登录, 它的关注和回复不碰别的测试的数据 */
	static void loginAsNewUser() throws Exception {
		// nanoTime gives each run a fresh account, so its follows and replies start from nothing.
		String name = "t7u" + System.nanoTime();
		Global.setUser(CreateData.getUser(post(Urls.REGISTER, "username", name, "nickname", "", "password", "123456",
				"pwdconfirm", "123456", "email", name + "@example.com", "modelid", "10", "dosubmit", "")));
	}

	/** 点回复按钮(帖子的或某条回复的), 写入内容并发送 */
	static void reply(PostDetailActivity detail, View button, String text) {
		// The first click opens reply_layout; the second child of that layout is then clicked to
		// send whatever is in the input.
		button.performClick();
		((EditText) detail.findViewById(R.id.input)).setText(text);
		((ViewGroup) detail.findViewById(R.id.reply_layout)).getChildAt(1).performClick();
	}

	@Test
	public void detailShowsPostRepliesAndOpensImages() {
		PostDetailActivity detail = openDetail("2003");
		View header = detail.contentView.view;
		assertEquals("隆胸三个月真实感受", text(header, R.id.txt_title));
		assertEquals("莉莉", text(header, R.id.txt_poster));
		assertTrue(text(header, R.id.txt_time).endsWith("天前"));
		assertTrue(Integer.parseInt(text(header, R.id.txt_visit)) > 0);
		assertEquals("分享一下我的经历, 希望对大家有帮助.", content(header));
		// The authentication badge stays hidden for an ordinary poster; the hospital post further
		// down shows it.
		assertEquals(View.GONE, header.findViewById(R.id.img_auth_status).getVisibility());
		// 楼层从2楼起, 5002和5004挂在5001下
		View first = replyRow(detail, 0);
		assertEquals("2楼", text(first, R.id.txt_floor));
		assertEquals("写得好详细, 谢谢分享!", content(first));
		ViewGroup nested = (ViewGroup) first.findViewById(R.id.lin_reply);
		assertEquals(View.VISIBLE, nested.getVisibility());
		assertEquals(3, nested.getChildCount());
		assertEquals("3楼", text(replyRow(detail, 1), R.id.txt_floor));
		assertEquals(View.GONE, replyRow(detail, 1).findViewById(R.id.lin_reply).getVisibility());

		// Index 1 taps the second image, so the viewer gets the full list of two URLs plus the
		// tapped one as "image".
		Intent image = tapImage(detail, 1);
		assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
		ArrayList<String> list = image.getStringArrayListExtra("list");
		assertEquals(2, list.size());
		assertEquals(list.get(1), image.getStringExtra("image"));
		// Building ShowImageActivity from that intent checks that it starts with these extras.
		Robolectric.buildActivity(ShowImageActivity.class, image).setup();

		// 医院的帖子带认证标记
		View pinned = openDetail("2001").contentView.view;
		assertEquals(View.VISIBLE, pinned.findViewById(R.id.img_auth_status).getVisibility());
		assertEquals(R.drawable.hospital_auth_status,
				shadowOf(pinned.findViewById(R.id.img_auth_status).getBackground()).getCreatedFromResId());
	}

	@Test
	public void replyToPostAndToReplyAfterLogin() throws Exception {
		PostDetailActivity detail = openDetail("2010");
		View replyPost = detail.findViewById(R.id.btn_reply_post);
		// While logged out, the reply button sends the user to LoginActivity instead of opening
		// the input.
		replyPost.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		loginAsNewUser();
		// 空回复不发送
		reply(detail, replyPost, "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// No progress dialog is showing, which means the empty text was never sent.
			assertFalse(dialog instanceof MyProgressDialog && dialog.isShowing());
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_layout).getVisibility());

		int rows = detail.lvReply.getAdapter().getCount();
		String text = "回复帖子" + System.nanoTime();
		reply(detail, replyPost, text);
		// Worked example: with 5 adapter rows before, the new reply makes 6 and lands at position
		// 5, which is replyRow(4), i.e. rows - 1. The header's reply count then reads "5", the old
		// row count.
		waitFor(() -> detail.lvReply.getAdapter().getCount() == rows + 1);
		assertEquals(View.GONE, detail.findViewById(R.id.reply_layout).getVisibility());
		View mine = replyRow(detail, rows - 1);
		assertEquals(text, content(mine));
		assertEquals(String.valueOf(rows), text(detail.contentView.view, R.id.txt_reply));
		// 重新加载后图片不重复
		assertEquals(1, tapImage(detail, 0).getStringArrayListExtra("list").size());

		String answer = "回复楼层" + System.nanoTime();
		reply(detail, mine.findViewById(R.id.btn_reply), answer);
		// A reply to a floor nests inside that row's lin_reply rather than adding a row, as the
		// unchanged adapter count checked below confirms.
		waitFor(() -> ((ViewGroup) replyRow(detail, rows - 1).findViewById(R.id.lin_reply)).getChildCount() == 1);
		assertEquals(answer, content(replyRow(detail, rows - 1).findViewById(R.id.lin_reply)));
		assertEquals(rows + 1, detail.lvReply.getAdapter().getCount());
	}

	@Test
	public void messageWhenThePostFailedToLoadDoesNothing() throws Exception {
		loginAs("lily", "123456");
		// Adding getDetailPost to StubServer.failing before setup makes the detail request fail;
		// clicking send-message must then start no activity.
		StubServer.failing.add("getDetailPost");
		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("id", "2010")).setup().get();
		detail.findViewById(R.id.lin_send_msg).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void followAndMessageThePoster() throws Exception {
		PostDetailActivity detail = openDetail("2010");
		View follow = detail.findViewById(R.id.lin_add_attention);
		follow.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		loginAsNewUser();
		follow.performClick();
		// The first follow succeeds and a second one is refused; the fresh account guarantees the
		// first follow is not already in place.
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		follow.performClick();
		waitFor(() -> "您已经关注过了".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.lin_send_msg).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// "13" is the poster's user id for post 2010 in the stub data; name and icon describe the
		// same poster.
		assertEquals("13", chat.getStringExtra("id"));
		assertEquals(text(detail.contentView.view, R.id.txt_poster), chat.getStringExtra("name"));
		assertTrue(chat.getStringExtra("icon").startsWith("http"));
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
	}
}
