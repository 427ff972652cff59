/*
 * Untitled dialog showing the photo-source layout; tapping outside it cancels.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.priderex.activity.R;

/**
 * 选择照片来源：拍照 / 从相册选择 / 取消。按钮的点击由调用者设置
 */
public class SelectIconDialog extends Dialog {

	public SelectIconDialog(Context context) {
		super(context);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_icon_dialog);
		setCanceledOnTouchOutside(true);
	}
}
