/*
 * Robolectric tests cover the account flows: password login, QQ login with binding or registering,
 * registration checks, the member centre's entries and logout, and changing the password. Every
 * flow starts at HomeActivity, built from MainActivity's first tab. openAccount clicks the account
 * button, and the start helpers build each next activity from the intent the previous one started,
 * asserting its class. Global.getUser holds the logged-in user that the screens set and the tests
 * check; qqLogin clears it so that the account button leads to login. Names built with
 * System.nanoTime keep each registration new on the server.
 */
package com.priderex.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.activity.home.HomeActivity;
import com.priderex.activity.member.diary.MyDiaryActivity;
import com.priderex.activity.member.userinfo.HospitalInfoActivity;
import com.priderex.activity.member.userinfo.UserInfoActivity;
import com.priderex.core.Global;
import com.priderex.core.Urls;
import com.tencent.tauth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

	@Test
	public void loginChecksFieldsShowsServerErrorThenLogsInAndIsRestored() {
		// Empty fields first: the user name is checked before the password.
		LoginActivity login = start(openAccount(home()), LoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etxt_user_name, "meimei");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.etxt_password, "wrong");
		click(login, R.id.btn_login);
		// A server-side error is shown in a dialog, not a toast.
		waitFor(() -> "密码错误".equals(dialogMessage()));

		type(login, R.id.etxt_password, "123456");
		click(login, R.id.btn_login);
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Global.getUser().getUserId());
		// The default equals the plain password, so the check also fails when nothing is stored.
		assertNotEquals("123456", login.getSharedPreferences("priderex", 0).getString("password", "123456"));
		assertTrue(ShadowLog.getLogsForTag("PushManager").toString().contains("setTags [1]"));
		// Clearing the user and starting MainActivity again must restore the user from what the
		// login saved.
		Global.setUser(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("meimei", Global.getUser().getUserName());
	}

	@Test
	public void qqLoginIsAtOnceWhenBoundElseBindsAnAccountOrRegistersANewOne() throws Exception {
		HomeActivity home = home();
		// This open id is already bound, so login finishes at once.
		LoginActivity login = qqLogin(home, "A0B1C2D3E4F5061728394A5B6C7D8E9F");
		waitFor(() -> login.isFinishing());
		assertEquals("qquser", Global.getUser().getUserName());

		// 未绑定：关联已有账号
		String name = register(), openId = "qq" + System.nanoTime();
		LoginActivity bind = qqLogin(home, openId);
		waitFor(() -> bind.findViewById(R.id.lin_qq_bind).getVisibility() == View.VISIBLE);
		assertEquals("关联账号", text(bind, R.id.txt_title));
		type(bind, R.id.etxt_qq_relate_account, name);
		type(bind, R.id.etxt_qq_relate_pw, "123456");
		click(bind, R.id.btn_bind_account);
		waitFor(() -> bind.isFinishing());
		assertEquals(name, Global.getUser().getUserName());
		MemberCenterActivity centre = start(openAccount(home), MemberCenterActivity.class);
		// The bound account's password changes; QQ login with the same open id must still log it
		// in.
		click(centre, R.id.txt_modify_pwd);
		ModifyPwdActivity modify = start(centre, ModifyPwdActivity.class);
		type(modify, R.id.etxt_old_pwd, "123456");
		type(modify, R.id.etxt_new_password, "654321");
		type(modify, R.id.etxt_new_password_again, "654321");
		click(modify, R.id.btn_submit);
		// The old password is accepted, so no wrong-password toast.
		assertNotEquals("当前密码输入错误", ShadowToast.getTextOfLatestToast());
		waitFor(() -> modify.isFinishing());
		LoginActivity again = qqLogin(home, openId);
		waitFor(() -> again.isFinishing());
		assertEquals(name, Global.getUser().getUserName());

		// 未绑定：完善资料注册新账号
		String newId = "qq" + System.nanoTime();
		LoginActivity edit = qqLogin(home, newId);
		waitFor(() -> edit.findViewById(R.id.lin_qq_bind).getVisibility() == View.VISIBLE);
		click(edit, R.id.btn_edit_account);
		// Peeked, not taken, so start() below can still take the same intent.
		Intent toRegister = shadowOf(edit).peekNextStartedActivity();
		RegisterActivity reg = start(edit, RegisterActivity.class);
		assertEquals("完善资料", text(reg, R.id.txt_title));
		String qqName = "qq" + System.nanoTime();
		fill(reg, qqName, "123456", "123456", "q@example.com");
		click(reg, R.id.btn_register);
		waitFor(() -> reg.isFinishing());
		// The register result handed back to login finishes it.
		shadowOf(edit).receiveResult(toRegister, shadowOf(reg).getResultCode(), null);
		assertTrue(edit.isFinishing());
		LoginActivity next = qqLogin(home, newId);
		waitFor(() -> next.isFinishing());
		assertEquals(qqName, Global.getUser().getUserName());
	}

	@Test
	public void registerChecksInOrderShowsProtocolRegistersExpertAndRefusesTakenName() {
		LoginActivity login = start(openAccount(home()), LoginActivity.class);
		click(login, R.id.btn_register);
		Intent toRegister = shadowOf(login).peekNextStartedActivity();
		RegisterActivity reg = start(login, RegisterActivity.class);
		click(reg, R.id.txt_protocol);
		start(reg, ProtocolActivity.class);
		// Each step fills one more field, fixing the order of checks; the last step fails on the
		// mismatch.
		String[][] steps = { { "", "", "", "", "请输入用户名" }, { "x", "", "", "", "请输入密码" },
				{ "x", "1", "", "", "请输入确认密码" }, { "x", "1", "2", "", "请输入邮箱" },
				{ "x", "1", "2", "e", "两次密码不一致, 请重新输入" } };
		for (String[] s : steps) {
			fill(reg, s[0], s[1], s[2], s[3]);
			click(reg, R.id.btn_register);
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		fill(reg, "meimei", "123456", "123456", "m@example.com");
		// The agreement box is checked at first: this click unchecks it and the next one checks it
		// again.
		click(reg, R.id.checkbox);
		click(reg, R.id.btn_register);
		assertEquals("同意用户协议后方可注册", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.checkbox);
		click(reg, R.id.btn_register);
		// The name meimei already exists on the server.
		waitFor(() -> "用户名已存在".equals(dialogMessage()));

		String name = "expert" + System.nanoTime();
		fill(reg, name, "123456", "123456", "x@example.com");
		((RadioGroup) reg.findViewById(R.id.rg_type)).getChildAt(1).performClick();
		click(reg, R.id.btn_register);
		waitFor(() -> reg.isFinishing());
		assertEquals(name, Global.getUser().getUserName());
		assertEquals(12, Global.getUser().getType());
		assertNotEquals("123456", reg.getSharedPreferences("priderex", 0).getString("password", "123456"));
		// Handing the result to login finishes it as well.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void memberCentreShowsUserAndBadgesOpensEntriesAndLogsOut() throws Exception {
		String name = register();
		// A message sent to the new user makes the centre's badge show 1.
		post(Urls.SEND_MSG, "id", loginAs(name, "123456").getUserId(), "content", "你好",
				"sign", "a1000000000000000000000000000002", "dosubmit", "");
		MemberCenterActivity centre = start(openAccount(home()), MemberCenterActivity.class);
		TextView msgNum = (TextView) centre.findViewById(R.id.txt_msg_count);
		waitFor(() -> msgNum.getVisibility() == View.VISIBLE);
		assertEquals("1", msgNum.getText().toString());
		// With no dynamics the count stays invisible.
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.txt_dynamic_count).getVisibility());
		assertEquals(name, text(centre, R.id.txt_userName));
		assertTrue(text(centre, R.id.txt_lastLoginTime).startsWith("最后登录: "));
		assertEquals("0", text(centre, R.id.txt_beauty_heart));
		ImageView photo = (ImageView) centre.findViewById(R.id.img_photo);
		// The photo has loaded once its bitmap differs from the no-photo one.
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != Global.icon_nophoto);

		// Entries and screens pair by index; each click must start its screen.
		int[] entries = { R.id.rel_user_info, R.id.txt_diary, R.id.txt_post, R.id.txt_attention,
				R.id.txt_activity, R.id.rel_my_dynamic, R.id.rel_my_msg, R.id.rel_system_notice, R.id.txt_modify_pwd };
		Class<?>[] screens = { UserInfoActivity.class,
				MyDiaryActivity.class, MyPostActivity.class,
				FavouriteListActivity.class, MyPrefActivity.class, DynamicListActivity.class,
				MsgListActivity.class, SystemNoticeActivity.class, ModifyPwdActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(centre, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}

		String id = Global.getUser().getUserId();
		click(centre, R.id.rel_logout);
		assertEquals("确认退出?", dialogMessage());
		// Confirms logout through the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Global.getUser() == null);
		assertTrue(centre.isFinishing());
		// Logout removes the user's push tag and empties the saved sign.
		assertTrue(ShadowLog.getLogsForTag("PushManager").toString().contains("delTags [" + id + "]"));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("priderex", Context.MODE_PRIVATE)
				.getString("sign", null));

		// A hospital account opens the hospital info screen instead.
		loginAs("meili", "123456");
		MemberCenterActivity hospital = start(openAccount(home()), MemberCenterActivity.class);
		click(hospital, R.id.rel_user_info);
		assertEquals(HospitalInfoActivity.class.getName(),
				shadowOf(hospital).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChangeRightAfterRegisteringChecksAndTakesTheNewPassword() throws Exception {
		HomeActivity home = home();
		LoginActivity login = start(openAccount(home), LoginActivity.class);
		click(login, R.id.btn_register);
		RegisterActivity reg = start(login, RegisterActivity.class);
		String name = "pwd" + System.nanoTime();
		fill(reg, name, "123456", "123456", "p@example.com");
		click(reg, R.id.btn_register);
		waitFor(() -> reg.isFinishing());

		MemberCenterActivity centre = start(openAccount(home), MemberCenterActivity.class);
		click(centre, R.id.txt_modify_pwd);
		ModifyPwdActivity modify = start(centre, ModifyPwdActivity.class);
		// The checks run in order; a null toast marks the final step, which must succeed.
		String[][] steps = { { "", "", "", "请输入当前密码" }, { "1", "", "", "请输入新密码" },
				{ "1", "2", "", "请再次输入新密码" }, { "1", "2", "2", "当前密码输入错误" },
				{ "123456", "654321", "654322", "两次新密码输入不一致" }, { "123456", "654321", "654321", null } };
		for (String[] s : steps) {
			type(modify, R.id.etxt_old_pwd, s[0]);
			type(modify, R.id.etxt_new_password, s[1]);
			type(modify, R.id.etxt_new_password_again, s[2]);
			click(modify, R.id.btn_submit);
			if (s[3] != null) {
				assertEquals(s[3], ShadowToast.getTextOfLatestToast());
			}
		}
		waitFor(() -> modify.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new password logs in.
		assertEquals(name, loginAs(name, "654321").getUserName());
	}

	/** 启动程序, 进入首页tab */
	private static HomeActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 0 selects the home tab.
		main.setCurrentSelected(0);
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(HomeActivity.class, tab).setup().get();
	}

	/** 首页的账号按钮 */
	private static Intent openAccount(HomeActivity home) {
		click(home, R.id.btn_account);
		return shadowOf(home).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Intent intent, Class<T> cls) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		return start(shadowOf(from).getNextStartedActivity(), cls);
	}

	/** 未登录时从账号按钮进入登录页, 经QQ授权页登录 */
	private static LoginActivity qqLogin(HomeActivity home, String openId) {
		Global.setUser(null);
		LoginActivity login = start(openAccount(home), LoginActivity.class);
		click(login, R.id.img_login_by_qq);
		// The QQ button starts the authorization screen for a result.
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, request).setup().get();
		auth.etxtOpenId.setText(openId);
		auth.btnAuth.performClick();
		// The auth screen's result is fed back to login, as the platform would.
		shadowOf(login).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		return login;
	}

	/** 在服务器上注册新用户, 返回用户名 */
	private static String register() throws Exception {
		String name = "u" + System.nanoTime();
		// Registers through the server directly, not through the screens.
		post(Urls.REGISTER, "username", name, "password", "123456", "pwdconfirm", "123456",
				"email", "u@example.com", "dosubmit", "");
		return name;
	}

	private static void fill(RegisterActivity reg, String name, String pw, String confirm, String email) {
		type(reg, R.id.etxt_user_name, name);
		type(reg, R.id.etxt_password, pw);
		type(reg, R.id.etxt_confirm_password, confirm);
		type(reg, R.id.etxt_email, email);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String dialogMessage() {
		// the update check at start may show its own dialog first
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the message into a String, and null when no dialog is shown.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
