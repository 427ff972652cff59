/*
 * Builds a centered loading dialog from a layout and a style, and on a focus change starts a frame
 * animation on its loading image; an optional message can be shown as well. createDialog must run
 * first, because the other methods act on the static instance it stores.
 */
package com.priderex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.activity.R;

public class MyProgressDialog extends Dialog {

	private Context context = null;
	/**
	 * Holds the dialog most recently built by createDialog; onWindowFocusChanged and setMessage
	 * use it instead of this, so a newer createDialog call redirects them.
	 */
	private static MyProgressDialog customProgressDialog = null;

	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static MyProgressDialog createDialog(Context context) {
		customProgressDialog = new MyProgressDialog(context,
				R.style.Custom_Progress);
		customProgressDialog.setContentView(R.layout.my_progress_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) customProgressDialog
				.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) context
				.getResources().getDrawable(R.drawable.progress_dialog);
		imageView.setBackgroundDrawable(animationDrawable);

		// AnimationDrawable is a Runnable whose run starts the animation, so posting it starts the
		// frames once the view's queue runs it.
		imageView.post(animationDrawable);
	}

	public MyProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public MyProgressDialog setMessage(String strMessage) {
		// A null message leaves the text view's visibility as the layout sets it.
		if (strMessage != null) {
			TextView tvMsg = (TextView) customProgressDialog
					.findViewById(R.id.id_tv_loadingmsg);
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
}
