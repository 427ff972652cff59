package com.priderex.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookDetailActivity;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.post.PostDetailActivity;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.Urls;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HospitalMainActivityTest extends AppTestCase {
	static final String NAME = "美丽人生医疗美容医院";
	HospitalMainActivity home;

	/** 医院列表里点第一家(美丽人生，id 11)打开主页 */
	void openHospital() throws Exception {
		HospitalListActivity list = HospitalListActivityTest.openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_hospital);
		lv.performItemClick(null, 1, 0);
		home = Robolectric.buildActivity(HospitalMainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** 运行当前tab（详情tab的回复填好主页的医院名，其它tab要用） */
	<T extends Activity> T tab(Class<T> cls) {
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	HospitalDetailActivity detail() {
		HospitalDetailActivity detail = tab(HospitalDetailActivity.class);
		waitFor(() -> NAME.equals(home.hospitalName));
		return detail;
	}

	<T extends Activity> T tab(int radioId, Class<T> cls) {
		detail();
		home.findViewById(radioId).performClick();
		return tab(cls);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void assertStarts(Activity from, Class<?> cls, String id) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
	}

	@Test
	public void headerFromDetailTabSixTabsFollowAndMessage() throws Exception {
		openHospital();
		View sendMsg = home.findViewById(R.id.lin_send_msg);
		assertFalse(sendMsg.isEnabled());
		home.findViewById(R.id.lin_add_attention).performClick();
		assertStarts(home, LoginActivity.class, null);

		detail();
		assertEquals(NAME, text(home, R.id.txt_hospital_name));
		ImageView pic = (ImageView) home.findViewById(R.id.img_hospital);
		waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.home_hospital_cover);
		int[] radios = { R.id.rbt_doctor, R.id.rbt_diary, R.id.rbt_post, R.id.rbt_activity, R.id.rbt_album, R.id.rbt_home };
		Class<?>[] screens = { DoctorListActivity.class, DiaryList2Activity.class, PostListInHospitalActivity.class,
				PrefActivitiesActivity.class, AlbumActivity.class, HospitalDetailActivity.class };
		for (int i = 0; i < radios.length; i++) {
			home.findViewById(radios[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec())
					.getContentAsIntent().getComponent().getClassName());
		}

		// 新注册的用户：第一次关注成功，第二次是服务器的提示
		String name = "hfan" + System.nanoTime() % 100000000;
		Global.setUser(CreateData.getUser(post(Urls.REGISTER, "username", name, "nickname", "", "password", "123456",
				"pwdconfirm", "123456", "email", name + "@example.com", "modelid", "10", "dosubmit", "")));
		home.findViewById(R.id.lin_add_attention).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.lin_add_attention).performClick();
		waitFor(() -> "您已经关注过了".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(sendMsg.isEnabled());
		sendMsg.performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("11", chat.getStringExtra("id"));
		assertEquals(NAME, chat.getStringExtra("name"));
		assertEquals(home.hospitalImgUrl, chat.getStringExtra("icon"));
	}

	@Test
	public void detailTabShowsTheHospital() throws Exception {
		openHospital();
		HospitalDetailActivity detail = detail();
		assertEquals("整形医院", text(detail, R.id.txt_type));
		assertEquals("北京市朝阳区建国路88号", text(detail, R.id.txt_address));
		assertEquals("2003年", text(detail, R.id.txt_found));
		assertEquals("眼部 鼻部 胸部 微整形 ", text(detail, R.id.txt_project));
		assertEquals("010-88886666", text(detail, R.id.txt_tel));
		assertEquals("www.meili.example", text(detail, R.id.txt_website));
		assertEquals("09:00-18:00", text(detail, R.id.txt_openTime));
		assertTrue(text(detail, R.id.txt_instruction).startsWith("美丽人生医疗美容医院是一家"));
		assertEquals("2013-05-01", text(detail, R.id.txt_locate_time));
		assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2013, 5, 1), LocalDate.now()) + "天",
				text(detail, R.id.txt_active_days));
		assertEquals("80001111", text(detail, R.id.txt_qq));
		assertEquals("meilirensheng", text(detail, R.id.txt_weixin));
	}

	@Test
	public void doctorsTabOpensDoctorDetail() throws Exception {
		openHospital();
		DoctorListActivity doctors = tab(R.id.rbt_doctor, DoctorListActivity.class);
		waitFor(() -> doctors.doctorList.size() == 4);
		ListView lv = (ListView) doctors.findViewById(R.id.lv_doctor);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("王明", text(row, R.id.txt_name));
		assertEquals("主任医师", text(row, R.id.txt_duty));
		assertEquals("埋线双眼皮 全切双眼皮 假体隆鼻 ", text(row, R.id.txt_projects));
		ImageView photo = (ImageView) row.findViewById(R.id.img_doctor);
		waitFor(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
		String[][] shown = { { "男", "从业20年擅长眼鼻综合整形", "埋线双眼皮 全切双眼皮 假体隆鼻 " },
				{ "女", "从业12年擅长隆胸", "假体隆胸 自体脂肪隆胸 " } };
		for (int i = 1; i <= 2; i++) {
			lv.performItemClick(null, i, 0);
			DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class,
					shadowOf(doctors).getNextStartedActivity()).setup().get();
			assertEquals(shown[i - 1][0], text(doctor, R.id.txt_sex));
			assertEquals(NAME, text(doctor, R.id.txt_belong_hospital));
			assertEquals(shown[i - 1][1], text(doctor, R.id.txt_exprience));
			assertEquals(shown[i - 1][2], text(doctor, R.id.txt_projects));
		}
	}
}
