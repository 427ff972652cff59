/*
 * Shows the registration agreement layout, with a back image that closes the screen.
 */
package com.priderex.activity.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priderex.activity.R;

/**
 * 注册用户协议页面
 */
public class ProtocolActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_protocol);

		View viewBack = findViewById(R.id.img_back);
		// Back only finishes this activity and returns to whichever screen opened it.
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
