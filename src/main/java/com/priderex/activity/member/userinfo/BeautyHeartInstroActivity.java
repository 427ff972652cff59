/*
 * Shows a static layout explaining the beauty-heart value, opened from the hospital info screen;
 * tapping the back image finishes the activity and returns to the screen that opened it.
 */
package com.priderex.activity.member.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priderex.activity.R;

/**
 * 美之心说明页面
 */
public class BeautyHeartInstroActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_beauty_heart_instro);

		View viewBack = findViewById(R.id.img_back);
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
