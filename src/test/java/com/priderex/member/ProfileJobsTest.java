/*
 * Tests member and hospital profile pages. openProfile fills the local project table, opens the
 * profile from the member centre and waits for its content. edit drives the text editor for one
 * field and hands the result back, and saved reads the server's current profile for the logged-in
 * user. The tests check that the pages show the account, save each editable field, report load and
 * save failures, and open the points page. Each helper relies on Global's current user, so a login
 * or register must come first.
 */
package com.priderex.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.R;
import com.priderex.activity.member.MemberCenterActivity;
import com.priderex.activity.member.userinfo.BeautyHeartInstroActivity;
import com.priderex.activity.member.userinfo.HospitalInfoActivity;
import com.priderex.activity.member.userinfo.SaveUserTxtInfoActivity;
import com.priderex.activity.member.userinfo.UserInfoActivity;
import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.Urls;
import com.priderex.model.User;
import com.priderex.stub.server.StubServer;
import com.priderex.view.date.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTestCase {

	/** 登录后从会员中心点资料一栏, 打开所启动的资料页并等资料到达 */
	private static <T extends Activity> T openProfile(Class<T> cls) throws Exception {
		// 心愿项目来自本地项目表, 程序在首页用 getItems 填它
		CreateData.savePro(post(Urls.PROJECT_LIST), RuntimeEnvironment.getApplication());
		MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
		centre.findViewById(R.id.rel_user_info).performClick();
		Intent it = shadowOf(centre).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		T profile = Robolectric.buildActivity(cls, it).setup().get();
		// The scroll view becoming visible is taken as the sign that the profile has loaded.
		waitFor(() -> profile.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		return profile;
	}

	private static User register(String name, String modelid) throws Exception {
		// modelid picks the account kind: 10 opens a member profile (UserInfoActivity) and 12 a
		// hospital one, as the tests below show.
		post(Urls.REGISTER, "username", name, "nickname", name, "password", "123456", "pwdconfirm", "123456",
				"email", name + "@example.com", "modelid", modelid, "dosubmit", "");
		return loginAs(name, "123456");
	}

	/** 服务器上现在的资料 */
	private static User saved() throws Exception {
		// Only the current user's sign is sent, so someone must be logged in.
		return CreateData.getUnserInfo(post(Urls.EDIT_MEMEBER_INFO, "sign", Global.getUser().getSign()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点一栏, 在打开的编辑页里存入文字, 把结果交回资料页 */
	private static void edit(Activity profile, int id, int type, String value) {
		profile.findViewById(id).performClick();
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		// The editor's type extra names the field: 1 is the nickname, 2 the introduction, and 3 to
		// 7 the hospital fields.
		assertEquals(type, started.intent.getIntExtra("type", 0));
		SaveUserTxtInfoActivity edit = Robolectric.buildActivity(SaveUserTxtInfoActivity.class, started.intent).setup().get();
		((EditText) edit.findViewById(R.id.etxt_content)).setText(value);
		edit.findViewById(R.id.btn_save).performClick();
		// A blank or whitespace-only value is rejected with a toast and the editor stays open; no
		// result is delivered in that case.
		if (value.trim().isEmpty()) {
			assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
			assertFalse(edit.isFinishing());
			return;
		}
		waitFor(edit::isFinishing);
		// The editor's result code is delivered with null data, and the profile must update its
		// text from that alone.
		shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
	}

	private static CheckBox box(Activity profile, String name) {
		// lin_pro holds one CheckBox per project, and the label must match exactly.
		ViewGroup boxes = (ViewGroup) profile.findViewById(R.id.lin_pro);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			if (((CheckBox) boxes.getChildAt(i)).getText().toString().equals(name)) {
				return (CheckBox) boxes.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void memberProfileShowsTheAccount() throws Exception {
		loginAs("meimei", "123456");
		UserInfoActivity profile = openProfile(UserInfoActivity.class);
		assertEquals("美美", text(profile, R.id.txt_my_nick_name));
		assertEquals("120", text(profile, R.id.txt_beauty_heart));
		assertEquals("1990-05-12", text(profile, R.id.txt_birthday));
		assertEquals("女", text(profile, R.id.txt_sex));
		assertEquals("修改", text(profile, R.id.txt_instruction));
		ImageView photo = (ImageView) profile.findViewById(R.id.img_photo);
		waitFor(() -> photo.getDrawable() != null);
		// want "2,6"
		assertEquals(13, ((ViewGroup) profile.findViewById(R.id.lin_pro)).getChildCount());
		assertTrue(box(profile, "眼部").isChecked());
		assertTrue(box(profile, "胸部").isChecked());
		assertFalse(box(profile, "鼻部").isChecked());
	}

	@Test
	public void memberProfileSavesTextSexBirthdayAndWishes() throws Exception {
		register("prof" + System.currentTimeMillis(), "10");
		UserInfoActivity profile = openProfile(UserInfoActivity.class);
		// A fresh account has no introduction, which is shown as "not added".
		assertEquals("未添加", text(profile, R.id.txt_instruction));
		// The blank nickname is rejected first, then a real one is saved.
		edit(profile, R.id.txt_my_nick_name, 1, "  ");
		edit(profile, R.id.txt_my_nick_name, 1, "新昵称");
		assertEquals("新昵称", text(profile, R.id.txt_my_nick_name));
		edit(profile, R.id.txt_instruction, 2, "你好");
		// After saving, the field shows the "edit" label rather than the text, so the text itself
		// is checked on the server.
		assertEquals("修改", text(profile, R.id.txt_instruction));
		assertEquals("你好", saved().getInstroduction());

		// 性别: 改了才保存
		profile.findViewById(R.id.txt_sex).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.rbt_man).performClick();
		sex.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> !sex.isShowing());
		assertEquals("男", text(profile, R.id.txt_sex));
		assertEquals(1, saved().getSex());
		// The same dialog instance is shown again; confirming without a change closes it at once,
		// with nothing to wait for.
		profile.findViewById(R.id.txt_sex).performClick();
		sex.findViewById(R.id.btn_ok).performClick();
		assertFalse(sex.isShowing());

		// 生日: 1960 年到今年, 每月的天数随年月变
		profile.findViewById(R.id.txt_birthday).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View wheels = popup.getContentView();
		WheelView year = (WheelView) wheels.findViewById(R.id.year);
		WheelView month = (WheelView) wheels.findViewById(R.id.month);
		WheelView day = (WheelView) wheels.findViewById(R.id.day);
		// The year wheel runs from 1960 to the current year inclusive, which is the current year
		// minus 1959 items.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1960 + 1, year.getAdapter().getItemsCount());
		// Index 40 is 2000 and month index 1 is February: 29 days in that leap year, and 28 once
		// the year becomes 1999.
		year.setCurrentItem(2000 - 1960);
		month.setCurrentItem(1);
		waitFor(() -> day.getAdapter().getItemsCount() == 29);
		year.setCurrentItem(1999 - 1960);
		waitFor(() -> day.getAdapter().getItemsCount() == 28);
		// Month index 3 is April, with 30 days; day index 29 is the 30th, which gives 1999-04-30.
		month.setCurrentItem(3);
		waitFor(() -> day.getAdapter().getItemsCount() == 30);
		day.setCurrentItem(29);
		wheels.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> !popup.isShowing());
		assertEquals("1999-04-30", text(profile, R.id.txt_birthday));
		assertEquals("1999-04-30", saved().getBirthday());

		// 心愿项目: 每点一次在服务器上切换
		box(profile, "鼻部").performClick();
		// Each click toggles nose (id 3) in the server's want list, from "" to "3" and back.
		waitFor(() -> saved().getWant().equals("3"));
		box(profile, "鼻部").performClick();
		waitFor(() -> saved().getWant().equals(""));
		// 网络失败要说出来
		StubServer.failing.add("editMemberInfo");
		box(profile, "鼻部").performClick();
		waitFor(() -> "修改失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void hospitalProfileShowsAndSavesEachField() throws Exception {
		String name = "clinic" + System.currentTimeMillis();
		register(name, "12");
		HospitalInfoActivity profile = openProfile(HospitalInfoActivity.class);
		// A new hospital account shows its user name as the hospital name and "please add" in the
		// four empty fields.
		assertEquals(name, text(profile, R.id.txt_hospitalName));
		int[] ids = { R.id.txt_address, R.id.txt_hospital_type, R.id.txt_website, R.id.txt_contact };
		for (int id : ids) {
			assertEquals("请添加", text(profile, id));
		}
		edit(profile, R.id.txt_hospitalName, 3, "新名字医院");
		edit(profile, R.id.txt_address, 4, "南京路1号");
		edit(profile, R.id.txt_hospital_type, 5, "美容诊所");
		edit(profile, R.id.txt_website, 6, "www.example.com");
		edit(profile, R.id.txt_contact, 7, "021-1234");
		// Name and type show their values, while address, website and contact show the "edit"
		// label; two of those three are checked on the server.
		assertEquals("新名字医院", text(profile, R.id.txt_hospitalName));
		assertEquals("美容诊所", text(profile, R.id.txt_hospital_type));
		assertEquals("修改", text(profile, R.id.txt_address));
		assertEquals("修改", text(profile, R.id.txt_website));
		assertEquals("修改", text(profile, R.id.txt_contact));
		User hospital = saved();
		assertEquals("南京路1号", hospital.getHospitalInfo().getLocation());
		assertEquals("021-1234", hospital.getHospitalInfo().getTel());
	}

	@Test
	public void profilesThatFailToLoadSayItAndFreeTheScreen() throws Exception {
		// editMemberInfo fails for the whole test, so both the member (meimei) and the hospital
		// (meili) profiles fail to load.
		StubServer.failing.add("editMemberInfo");
		loginAs("meimei", "123456");
		Robolectric.buildActivity(UserInfoActivity.class).setup();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog must no longer be showing after the failure toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		loginAs("meili", "123456");
		Robolectric.buildActivity(HospitalInfoActivity.class).setup();
		waitFor(() -> "获取医院信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pointsPageOpensFromProfileAndGoesBack() throws Exception {
		loginAs("lily", "123456");
		UserInfoActivity profile = openProfile(UserInfoActivity.class);
		profile.findViewById(R.id.txt_beauty_heart).performClick();
		Intent it = shadowOf(profile).getNextStartedActivity();
		assertEquals(BeautyHeartInstroActivity.class.getName(), it.getComponent().getClassName());
		BeautyHeartInstroActivity points = Robolectric.buildActivity(BeautyHeartInstroActivity.class, it).setup().get();
		points.findViewById(R.id.img_back).performClick();
		// Clicking the back image must finish the points page.
		assertTrue(points.isFinishing());
	}
}
