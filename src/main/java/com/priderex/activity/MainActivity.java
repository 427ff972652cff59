/*
 * Hosts the five main screens as tabs of a TabHost and keeps the bottom RadioGroup and the current
 * tab in step, in both directions. On creation it first restores a saved login into Global, then
 * builds the tabs, wires the radio buttons and starts the version check. A static reference to the
 * running instance lets other screens switch tabs through setCurrentSelected.
 */
package com.priderex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.priderex.activity.diary.DiaryBookListActivity;
import com.priderex.activity.home.HomeActivity;
import com.priderex.activity.hospital.HospitalListActivity;
import com.priderex.activity.post.PostListActivity;
import com.priderex.activity.preferential.PrefListActivity;
import com.priderex.core.Global;
import com.priderex.core.UpdateVersion;
import com.priderex.model.User;

/**
 * 启动页：首页、日记、帖子、医院、活动五个tab，由底部导航切换
 */
public class MainActivity extends TabActivity {
	TabHost tabHost;
	RadioGroup radioGroup;
	/**
	 * Set in onCreate; null until the first MainActivity has been created.
	 */
	public static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		// Runs before initTabHost, so Global already holds the restored user when the tab
		// activities are created.
		loadUser();
		initTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.rg_main);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's position among the group's children is used as the tab
				// index, so the buttons must sit in the same order as the addTab calls: home 0,
				// diary 1, post 2, hospital 3, pref 4.
				tabHost.setCurrentTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		new UpdateVersion(this).loadSerVer();
	}

	private void initTabHost() {
		tabHost = getTabHost();
		addTab("home", HomeActivity.class);
		addTab("diary", DiaryBookListActivity.class);
		addTab("post", PostListActivity.class);
		addTab("hospital", HospitalListActivity.class);
		addTab("pref", PrefListActivity.class);
		tabHost.setCurrentTabByTag("home");
	}

	private void addTab(String tag, Class<?> cls) {
		// The tag doubles as the indicator label, and each tab's content is its own activity
		// started from an Intent.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag)
				.setContent(new Intent(this, cls)));
	}

	/**
	 * 恢复登录时保存的用户，退出登录后sign为空，不再恢复
	 */
	private void loadUser() {
		SharedPreferences sp = getSharedPreferences("priderex", MODE_PRIVATE);
		String sign = sp.getString("sign", "");
		// A missing key and an empty value are treated alike, and Global is left without a user.
		if (sign.equals("")) {
			return;
		}
		User user = new User();
		user.setUserId(sp.getString("userId", ""));
		user.setUserName(sp.getString("userName", ""));
		// Some preference keys differ from the field names (nickname, date, authStatus); they must
		// match the keys written when the login is saved.
		user.setNickName(sp.getString("nickname", ""));
		user.setPassword(sp.getString("password", ""));
		user.setSign(sign);
		user.setPhotoUrl(sp.getString("photoUrl", ""));
		user.setBeautyHeart(sp.getInt("beautyHeart", 0));
		user.setLastDate(sp.getString("date", ""));
		user.setEmail(sp.getString("email", ""));
		user.setType(sp.getInt("type", 0));
		user.setStatus(sp.getInt("authStatus", 0));
		Global.setUser(user);
	}

	/**
	 * 切换到第index个tab，底部导航同时选中
	 */
	public void setCurrentSelected(int index) {
		((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
		// Checking the button has already fired the listener with the same index, so this second
		// switch leaves the tab where it is; index must be 0 to 4.
		tabHost.setCurrentTab(index);
	}
}
