package com.priderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.priderex.activity.diary.DiaryBookListActivity;
import com.priderex.activity.home.HomeActivity;
import com.priderex.activity.hospital.HospitalListActivity;
import com.priderex.activity.post.PostListActivity;
import com.priderex.activity.preferential.PrefListActivity;
import com.priderex.core.Global;
import com.priderex.model.User;
import com.priderex.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

	@Test
	public void fiveTabsHoldTheFiveScreensAndTheBarSwitchesThem() {
		// setup() drives the activity through create, start and resume, so the tab host is
		// populated and on tab 0 before any selection is made.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(main, MainActivity.instance);
		TabHost tabHost = main.getTabHost();
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.rg_main);
		assertEquals(0, tabHost.getCurrentTab());
		Class<?>[] screens = { HomeActivity.class, DiaryBookListActivity.class,
				PostListActivity.class, HospitalListActivity.class, PrefListActivity.class };
		// Walks from the last tab to the first, so every step moves the selection and the final
		// step returns to tab 0, which was already current at start; at each index the tab host,
		// the bar and the tab's intent must all match.
		for (int i = screens.length - 1; i >= 0; i--) {
			main.setCurrentSelected(i);
			assertEquals(i, tabHost.getCurrentTab());
			assertEquals(bar.getChildAt(i).getId(), bar.getCheckedRadioButtonId());
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabHost).getCurrentTabSpec())
					.getContentAsIntent().getComponent().getClassName());
		}
		// A real click on the bar's fourth button, index 3, must switch the tab as well, and not
		// only a call to setCurrentSelected.
		bar.getChildAt(3).performClick();
		assertEquals(3, tabHost.getCurrentTab());
	}

	@Test
	public void savedLoginIsRestoredAtStartUnlessSignWasBlanked() {
		SharedPreferences sp = RuntimeEnvironment.getApplication()
				.getSharedPreferences("priderex", Context.MODE_PRIVATE);
		// commit() writes synchronously, so every field is stored before the next setup() runs
		// onCreate and reads them back into a User.
		sp.edit().putString("userId", "7").putString("userName", "lily").putString("nickname", "莉莉")
				.putString("sign", "s7").putString("email", "lily@example.com").putInt("beautyHeart", 12)
				.putInt("type", 12).putInt("authStatus", 1).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		User user = Global.getUser();
		assertEquals("7", user.getUserId());
		assertEquals("lily", user.getUserName());
		assertEquals("莉莉", user.getNickName());
		assertEquals("s7", user.getSign());
		assertEquals("lily@example.com", user.getEmail());
		assertEquals(12, user.getBeautyHeart());
		assertEquals(12, user.getType());
		assertEquals(1, user.getStatus());

		// 退出登录后sign为空
		Global.setUser(null);
		// Only the sign is blanked and every other field stays stored, so a null user after the
		// next start shows that an empty sign alone stops the restore; Global was cleared first so
		// the user from the first start cannot pass as restored.
		sp.edit().putString("sign", "").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(Global.getUser());
	}
}
