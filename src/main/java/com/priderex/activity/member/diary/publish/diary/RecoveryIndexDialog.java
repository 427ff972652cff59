/*
 * Shows a dialog with four rating bars (satisfaction, swelling, pain and scar), each with a text
 * that briefly names the chosen level, and passes the whole-number ratings back to the owning
 * diary activity when OK is pressed. The constructor inflates and wires the views once, and
 * showDialog then preloads the four ratings and shows the dialog. Each rating change runs
 * showRecoveryDesc, which fills the matching text, makes it visible and schedules a hide on the
 * shared Timer. The timer task does not touch the view; it posts it to handler, which hides it on
 * the handler's thread.
 */
package com.priderex.activity.member.diary.publish.diary;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.core.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 恢复情况评估的Dialog
 * 
 */
public class RecoveryIndexDialog {

	private Dialog dialog;
	/**
	 * Owning activity; it supplies the inflater, the screen width and the saveRecoveryIndex
	 * callback.
	 */
	CreateDiaryActivity context;

	RatingBar ratBarSatisfied; // 满意度
	RatingBar ratBarSwelling; // 肿胀度
	RatingBar ratBarPain; // 疼痛度
	RatingBar ratBarScar; // 疤痕度

	TextView txtSatisfied; // 满意度描述
	TextView txtSwelling; // 肿胀度描述
	TextView txtPain; // 疼痛度描述
	TextView txtScar; // 疤痕度描述

	Button btnCancel;
	Button btnOk;

	/**
	 * One timer is shared by all four descriptions. Each shown description keeps its pending hide
	 * task in its tag, so only that task is cancelled when it is shown again.
	 */
	Timer timer = new Timer();

	/**
	 * All views and listeners are built here, so showDialog can be called right after construction
	 * and again on the same instance.
	 */
	public RecoveryIndexDialog(CreateDiaryActivity context) {
		super();
		this.context = context;
		initDialog();
	}

	/**
	 * 打开Dialog
	 * 
	 * @param satisfied
	 * @param swelling
	 * @param pain
	 * @param scar
	 */
	public void showDialog(int satisfied, int swelling, int pain, int scar) {
		ratBarSatisfied.setRating(satisfied);
		ratBarSwelling.setRating(swelling);
		ratBarPain.setRating(pain);
		ratBarScar.setRating(scar);
		dialog.show();
	}

	private void initDialog() {
		// Inflated with no parent; its size comes from lp when it is set as the window content.
		View myView = context.getLayoutInflater().inflate(
				R.layout.create_diary_reconvery_dialog, null);
		// Dialog width is the screen width minus 15dp.
		int widht = ((MyApp) context.getApplication()).screenWidth
				- DisplayUtil.dip2px(context, 15.0F);
		// Height wraps the layout's content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widht, RelativeLayout.LayoutParams.WRAP_CONTENT);

		dialog = new Dialog(context);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// 恢复父窗口透明度
				DisplayUtil.setParentAlpha(context, 1f);
			}
		});

		// Fully transparent, so only the inflated layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside the dialog or pressing back cancels it, which runs the cancel listener
		// above and restores the parent's alpha.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setContentView(myView, lp);

		// Views are looked up on the window only after setContentView, because that is where the
		// inflated layout becomes part of it.
		ratBarSatisfied = (RatingBar) window
				.findViewById(R.id.ratingtbar_satisfied);
		ratBarSwelling = (RatingBar) window
				.findViewById(R.id.ratingtbar_swelling);
		ratBarPain = (RatingBar) window.findViewById(R.id.ratingtbar_pain);
		ratBarScar = (RatingBar) window.findViewById(R.id.ratingtbar_scar);
		txtSatisfied = (TextView) window.findViewById(R.id.txt_satisfied);
		txtSwelling = (TextView) window.findViewById(R.id.txt_swelling);
		txtPain = (TextView) window.findViewById(R.id.txt_pain);
		txtScar = (TextView) window.findViewById(R.id.txt_scar);
		btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnOk = (Button) window.findViewById(R.id.btn_ok);

		// Listeners are attached last, once every field they read has been assigned.
		setListener();
	}

	private void setListener() {

		// 满意度的评级改变
		ratBarSatisfied
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The second argument picks which description is updated: 1 is
						// satisfaction, 2 swelling, 3 pain and 4 scar.
						showRecoveryDesc(rating, 1);
					}
				});

		// 肿胀度的评级改变
		ratBarSwelling
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						showRecoveryDesc(rating, 2);
					}
				});

		// 疼痛度的评级改变
		ratBarPain
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						showRecoveryDesc(rating, 3);
					}
				});

		// 疤痕度的评级改变
		ratBarScar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						showRecoveryDesc(rating, 4);
					}
				});

		// 取消按钮的点击事件(取消)
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without saving, so ratings changed here are dropped and showDialog sets
				// fresh ones next time.
				dialog.dismiss();
			}
		});

		// 确定按钮的点击事件
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The float ratings are truncated to int, so 3.5 is saved as 3; arguments go in
				// the order satisfaction, swelling, pain, scar.
				context.saveRecoveryIndex((int) ratBarSatisfied.getRating(),
						(int) ratBarSwelling.getRating(),
						(int) ratBarPain.getRating(),
						(int) ratBarScar.getRating());
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示评估描述
	 * 
	 * @param rating
	 *            评估分数
	 * @param type
	 *            描述类型(1:满意度 2:肿胀度 3:疼痛度 4:伤疤度)
	 */
	private void showRecoveryDesc(float rating, int type) {
		// Any type other than 1, 2 or 3 falls to the scar branch, and the rating is truncated, so
		// 2.5 shows the description for 2.
		TextView txtView = null;
		if (type == 1) { // 显示满意度描述
			txtView = getSatifiedDesc((int) rating);
		} else if (type == 2) { // 显示肿胀度描述
			txtView = getSwellingDesc((int) rating);
		} else if (type == 3) { // 显示疼痛度描述
			txtView = getPainDesc((int) rating);
		} else { // 显示疤痕度描述
			txtView = getScarDesc((int) rating);
		}

		// 此次显示需要先取消之前的显示
		if (txtView.getVisibility() == View.VISIBLE) {
			((TimerTask) txtView.getTag()).cancel();
		}

		// 显示新的评估描述
		txtView.setVisibility(View.VISIBLE);

		// 启动定时器
		final TextView view = txtView;
		// When the view was already visible, its tag held the hide task still pending from the
		// previous change, cancelled above, so the 1500 ms countdown restarts now; changes at 0 ms
		// and 1000 ms hide the text at 2500 ms, not 1500 ms.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// run executes on the Timer's background thread, so it only posts the view to
				// handler instead of changing it there.
				Message msg = handler.obtainMessage();
				msg.obj = view;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};

		timer.schedule(task, 1500);
		// Kept on the view so the next change for the same description can find and cancel it.
		txtView.setTag(task);
	}

	/**
	 * Built without a Looper argument, so messages run on the looper of the thread that creates
	 * this dialog; what 0, carrying the TextView to hide, is the only message sent.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TextView text = (TextView) msg.obj;
				// INVISIBLE, not GONE, so the text keeps its layout space and the dialog does not
				// resize.
				text.setVisibility(View.INVISIBLE); // 隐藏效果
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取满意度描述控件
	 * 
	 * @param rating
	 */
	private TextView getSatifiedDesc(int rating) {
		// A rating outside 1 to 5, such as 0, leaves the text empty; the other three getters
		// behave the same way.
		String desc = "";
		switch (rating) {
		case 1:
			desc = "不满意";
			break;
		case 2:
			desc = "不太满意";
			break;
		case 3:
			desc = "还可以";
			break;
		case 4:
			desc = "满意";
			break;
		case 5:
			desc = "非常满意";
			break;
		default:
			break;
		}
		txtSatisfied.setText(desc);
		// Returned so showRecoveryDesc can show it and time its hiding.
		return txtSatisfied;
	}

	/**
	 * 获取肿胀度描述控件
	 * 
	 * @param rating
	 */
	private TextView getSwellingDesc(int rating) {
		// Here a higher rating means more swelling, while for satisfaction higher is better.
		String desc = "";
		switch (rating) {
		case 1:
			desc = "一点也不肿";
			break;
		case 2:
			desc = "轻微肿";
			break;
		case 3:
			desc = "微肿";
			break;
		case 4:
			desc = "肿的很明显";
			break;
		case 5:
			desc = "肿的很厉害";
			break;
		default:
			break;
		}
		txtSwelling.setText(desc);
		return txtSwelling;
	}

	/**
	 * 获取疼痛度描述控件
	 * 
	 * @param rating
	 */
	private TextView getPainDesc(int rating) {
		// Levels rise with pain, from none at 1 to severe at 5.
		String desc = "";
		switch (rating) {
		case 1:
			desc = "完全不疼";
			break;
		case 2:
			desc = "有点疼";
			break;
		case 3:
			desc = "感到疼痛";
			break;
		case 4:
			desc = "明显疼痛";
			break;
		case 5:
			desc = "疼的很厉害";
			break;
		default:
			break;
		}
		txtPain.setText(desc);
		return txtPain;
	}

	/**
	 * 获取疤痕度描述控件
	 * 
	 * @param rating
	 */
	private TextView getScarDesc(int rating) {
		// Levels rise with how visible the scar is, from none at 1 to severe at 5.
		String desc = "";
		switch (rating) {
		case 1:
			desc = "完全无疤";
			break;
		case 2:
			desc = "疤痕很淡";
			break;
		case 3:
			desc = "有疤痕";
			break;
		case 4:
			desc = "疤痕明显";
			break;
		case 5:
			desc = "疤痕很严重";
			break;
		default:
			break;
		}
		txtScar.setText(desc);
		return txtScar;
	}
}
