/*
 * Shows and edits the signed-in member's profile. onCreate binds the views and click handlers,
 * then loads the member record with a GET. The load callback copies birthday, introduction, sex
 * and wish list onto the global user and renders it. Nickname and introduction are edited in
 * another activity, and onActivityResult tells them apart by the shared type field. Sex and
 * birthday are picked in a dialog and a bottom popup and saved by a POST in submit, which changes
 * the global user only when the server returns status 0. Wish projects are handed to
 * UserWantProjectHolder.
 */
package com.priderex.activity.member.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.User;
import com.priderex.view.MyProgressDialog;
import com.priderex.view.PredicateLayout;
import com.priderex.view.date.NumericWheelAdapter;
import com.priderex.view.date.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends Activity {
	// 默认昵称
	private final String DEFAULT_NICKNAME = "无";
	/**
	 * Request code shared by both the nickname and the introduction editors; onActivityResult
	 * tells them apart by type, not by this code.
	 */
	private final int EDIT_TXT_REQUEST_CODE = 1;
	// 网络请求
	private AsyncNetRequest asyncRequest;
	// 进度条
	private MyProgressDialog progressDialog;
	// 确定保存信息的类型
	int type; // 1 昵称 2 简介
	// 页面组件
	View viewBack, scrollview;
	ImageView imgPhoto;
	TextView txtNickName, txtBeautyHeart, txtBirthday, txtSex, txtInstruction;
	PredicateLayout projectLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_user_info);

		// One request object serves both the initial GET and the later POSTs, so loadData and
		// submit each set the method before sending.
		asyncRequest = new AsyncNetRequest(this);

		// Views must be bound before loadData, because its callback writes into them.
		initView();

		loadData();

	}

	private void initView() {

		viewBack = findViewById(R.id.img_back);
		scrollview = findViewById(R.id.scrollview);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		txtNickName = (TextView) findViewById(R.id.txt_my_nick_name);
		txtBeautyHeart = (TextView) findViewById(R.id.txt_beauty_heart);
		txtBirthday = (TextView) findViewById(R.id.txt_birthday);
		txtSex = (TextView) findViewById(R.id.txt_sex);
		txtInstruction = (TextView) findViewById(R.id.txt_instruction);
		projectLayout = (PredicateLayout) findViewById(R.id.lin_pro);

		setListener();
	}

	private void setListener() {
		// 返回
		viewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 昵称
		txtNickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改昵称
				type = 1;
				// type 1 goes to the editor and stays in the field until onActivityResult reads it
				// back.
				Intent intent = new Intent(UserInfoActivity.this,
						SaveUserTxtInfoActivity.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, EDIT_TXT_REQUEST_CODE);
			}
		});
		// 简介
		txtInstruction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改简介
				type = 2;
				Intent intent = new Intent(UserInfoActivity.this,
						SaveUserTxtInfoActivity.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, EDIT_TXT_REQUEST_CODE);
			}
		});
		// 美心币
		txtBeautyHeart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						BeautyHeartInstroActivity.class);
				startActivity(intent);
			}
		});
		// 性别
		txtSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 性别
				showSexDialog();
			}
		});
		// 生日
		txtBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 生日
				showDatePopup();
			}
		});
	}

	// 加载数据
	private void loadData() {
		// The dialog is dismissed in both the failure and the success callback.
		showLoadDialog(null);
		asyncRequest.setSubmitType("GET");
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=editMemberInfo&sign="
				+ Global.getUser().getSign();
		// refreshView parses the body that handleResult stored in the result field, so it relies
		// on handleResult having run first.
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {

			String result;

			@Override
			public void handleResult(String result) {
				this.result = result;
			}

			@Override
			public void requestFail() {
				progressDialog.dismiss();
				DisplayUtil.showToast(UserInfoActivity.this, "加载失败");
			}

			@Override
			public void refreshView() {
				progressDialog.dismiss();
				// 获得会员信息
				User user = CreateData.getUnserInfo(result);
				// 更新性别, 生日, 心愿, 简介
				User oldUser = Global.getUser();
				// Only these four fields are copied; nickname, sign, photo and the other fields of
				// the global user stay as they were.
				oldUser.setBirthday(user.getBirthday());
				oldUser.setInstroduction(user.getInstroduction());
				oldUser.setSex(user.getSex());
				oldUser.setWant(user.getWant());

				// 更新页面显示
				render(oldUser);
			}
		});
	}

	// 显示进度框
	private void showLoadDialog(String msg) {
		// The dialog is built once and reused, so the message only takes effect on the first call.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	// 渲染界面
	private void render(User user) {

		scrollview.setVisibility(View.VISIBLE);

		// 昵称
		if (!(user.getNickName() == null || user.getNickName().equals(""))) {
			txtNickName.setText(user.getNickName());
		} else {
			// A null or empty nickname shows the placeholder instead.
			txtNickName.setText(DEFAULT_NICKNAME);
		}

		// 美心币
		txtBeautyHeart.setText(user.getBeautyHeart() + "");

		// 生日
		txtBirthday.setText(user.getBirthday());

		// 性别
		txtSex.setText(user.getSex() == 1 ? "男" : "女");

		// 简介
		if (!(user.getInstroduction() == null || user.getInstroduction()
				.equals(""))) {
			// The introduction text itself is not shown; the row reads as an edit link when one
			// exists and as not added otherwise.
			txtInstruction.setText("修改");
		} else {
			txtInstruction.setText("未添加");
		}

		// 会员头像
		if (user.getPhotoUrl() != null) {
			// A null URL skips loading and leaves the image view as it was.
			Global.imgLoader.loadDrawable(user.getPhotoUrl(), imgPhoto,
					Global.icon_nophoto);
		}

		// 心愿
		new UserWantProjectHolder(this, projectLayout);
	}

	// 性别对话框
	Dialog sexDialog;
	RadioButton rbtMan, rbtWoman;

	private void showSexDialog() {
		// Built on first use, so the radio state comes from the user's sex at that moment; later
		// opens keep whatever was last checked.
		if (sexDialog == null)
			initSexDialog();
		sexDialog.show();
	}

	private void initSexDialog() {
		View sexView = getLayoutInflater().inflate(
				R.layout.member_userinfo_sex_dialog, null);
		sexDialog = new Dialog(this);
		sexDialog.setCanceledOnTouchOutside(false);
		sexDialog.setCancelable(true);
		android.view.Window window = sexDialog.getWindow();
		// Transparent background, so only the inflated layout is visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(sexView);
		// 重新设置
		rbtMan = (RadioButton) window.findViewById(R.id.rbt_man);
		rbtWoman = (RadioButton) window.findViewById(R.id.rbt_woman);

		// A sex other than 1 or 2 leaves both buttons as the layout sets them.
		if (Global.getUser().getSex() == 1) {
			rbtMan.setChecked(true);
		} else if (Global.getUser().getSex() == 2) {
			rbtWoman.setChecked(true);
		}

		// 保存,取消
		Button btnOk = (Button) window.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent when the choice matches the stored sex. Example: stored sex 2
				// with man checked goes to the else branch, and submit(1) posts sex 1.
				if ((rbtMan.isChecked() && Global.getUser().getSex() == 1)
						|| (!rbtMan.isChecked() && Global.getUser().getSex() == 2)) {
					// 无效操作
					sexDialog.dismiss();
				} else {
					// 提交保存
					submit(1);
				}
			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexDialog.cancel();
			}

		});
	}

	// 日期选择器
	PopupWindow datePopup;
	String strDate;
	int curYear, curMonth, curDay;

	private void showDatePopup() {
		if (datePopup == null)
			initDatePopup();
		// Focus and half alpha on the window behind stay in effect until cancel or a successful
		// save resets them.
		datePopup.setFocusable(true);
		datePopup.update();
		datePopup.showAtLocation((View) findViewById(R.id.parent_layout),
				Gravity.BOTTOM, 0, 0);
		DisplayUtil.setParentAlpha(this, 0.5f);
	}

	private void initDatePopup() {
		// 获得当前年月日
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so in March curMonth is 2.
		curYear = c.get(Calendar.YEAR);
		curMonth = c.get(Calendar.MONTH);
		curDay = c.get(Calendar.DAY_OF_MONTH);

		View view = LayoutInflater.from(this).inflate(R.layout.date_selector,
				null);
		datePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		datePopup.setAnimationStyle(R.style.popup_window);

		// 根据屏幕高度来指定选择器字体的大小
		WheelView.TEXT_SIZE = (this.getWindowManager().getDefaultDisplay()
				.getHeight() * 16) / 480;

		// 年
		yearWheel = (WheelView) view.findViewById(R.id.year);
		// Year items run from 1960 to the current year, so index = year - 1960 (1990 is index 30);
		// the restore and save code rely on this offset.
		yearWheel.setAdapter(new NumericWheelAdapter(1960, curYear));
		yearWheel.setLabel("年");
		yearWheel.setCyclic(true);
		yearWheel.setHandler(mHandler);

		// 月
		monthWheel = (WheelView) view.findViewById(R.id.month);
		// Month index = month - 1.
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel("月");
		monthWheel.setCyclic(true);
		monthWheel.setHandler(mHandler);

		// 日 (先按今天的年月, Calendar 的月份从 0 开始)
		dayWheel = (WheelView) view.findViewById(R.id.day);
		dayWheel.setLabel("日");
		dayWheel.setCyclic(true);
		// The first day range uses today's month, converted to 1-12. February gets 29 days when
		// the year divides by 4.
		if (is30day(curMonth + 1))
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		else if (is31day(curMonth + 1))
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		else if (curYear % 4 == 0)
			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
		else
			dayWheel.setAdapter(new NumericWheelAdapter(1, 28));

		// 重设日期
		if (Global.getUser().getBirthday() != null 
				&& Global.getUser().getBirthday().split("-").length == 3) {
			// Birthday is split as year-month-day. For example, 1990-05-17 selects year index 30,
			// month index 4 and day index 16; a non-numeric part makes Integer.valueOf throw
			// NumberFormatException.
			String[] date_ = Global.getUser().getBirthday().split("-");
			int yy, mm, dd;
			yy = Integer.valueOf(date_[0]);
			mm = Integer.valueOf(date_[1]);
			dd = Integer.valueOf(date_[2]);
			yearWheel.setCurrentItem(yy - 1960);
			monthWheel.setCurrentItem(mm - 1);
			// 天数按生日的年月: 选中日之前就按滚轮改年月时的算法(mHandler 的 1001)更新
			mHandler.handleMessage(mHandler.obtainMessage(1001));
			dayWheel.setCurrentItem(dd - 1);
		} else {
			// Without a three-part birthday, today's date is selected.
			yearWheel.setCurrentItem(curYear - 1960);
			monthWheel.setCurrentItem(curMonth);
			dayWheel.setCurrentItem(curDay - 1);
		}

		// 确定
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		Button btnCancle = (Button) view.findViewById(R.id.btn_cancel);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date is built from the wheel indices, with month and day zero-padded:
				// indices 30, 4, 16 give 1990-05-17. The text view shows it at once, and the
				// submit callbacks set it back to the stored birthday if the save fails.
				strDate = (yearWheel.getCurrentItem() + 1960) + "-"
						+ String.format("%02d", monthWheel.getCurrentItem() + 1) + "-"
						+ String.format("%02d", dayWheel.getCurrentItem() + 1);
				txtBirthday.setText(strDate);

				// 提交保存
				submit(2);
			}
		});

		// 取消
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel undoes the focus and dimming that showDatePopup applied.
				datePopup.dismiss();
				datePopup.setFocusable(false);
				DisplayUtil.setParentAlpha(UserInfoActivity.this, 1f);
			}
		});
	}

	// 年月日滚轮
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the displayed month and year text from the adapters: month 2 gives 29 days in
			// 2000 and 28 in 2001.
			case changeFlag:
				// 根据所选年月更新天数
				if (is31day(Integer.parseInt(monthWheel.getAdapter().getItem(
						monthWheel.getCurrentItem())))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (is30day(Integer.parseInt(monthWheel.getAdapter()
						.getItem(monthWheel.getCurrentItem())))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((Integer.parseInt(yearWheel.getAdapter().getItem(
							yearWheel.getCurrentItem())) % 4) == 0)
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
				break;
			}
		}
	};

	/**
	 * Takes a 1-based month.
	 */
	private static boolean is30day(int mon) {
		return mon == 4 || mon == 6 || mon == 9 || mon == 11;
	}

	private static boolean is31day(int mon) {
		return mon == 1 || mon == 3 || mon == 5 || mon == 7 || mon == 8
				|| mon == 10 || mon == 12;
	}

	// 保存信息(性别,生日)
	private void submit(final int submitType) {
		// submitType 1 posts sex and 2 posts birthday. getParams reads the value from the radio
		// button or strDate when it builds the request.
		showLoadDialog(null);
		asyncRequest.setSubmitType("POST");
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=editMemberInfo";
		asyncRequest.sendRequest(url, getParams(submitType),
				new AsyncNetRequest.ResponseCallback() {

					String result;

					@Override
					public void handleResult(String result) {
						this.result = result;
					}

					@Override
					public void requestFail() {
						progressDialog.dismiss();
						// On a network failure the birthday text goes back to the stored value,
						// and the dialog or popup stays open.
						txtBirthday.setText(Global.getUser().getBirthday());
						DisplayUtil.showToast(UserInfoActivity.this,
								"修改失败, 请重试");
					}

					@Override
					public void refreshView() {
						progressDialog.dismiss();
						// Status 0 means success, and only then are the global user and the views
						// updated.
						if (CreateData.getStatus(result) == 0) {
							// 成功
							if (submitType == 1) {
								// Sex is read from the radio state when the response arrives.
								Global.getUser().setSex(
										rbtMan.isChecked() ? 1 : 2);
								txtSex.setText(rbtMan.isChecked() ? "男" : "女");
								sexDialog.dismiss();
							} else {
								Global.getUser().setBirthday(strDate);
								txtBirthday.setText(strDate);
								datePopup.dismiss();
								datePopup.setFocusable(false);
								DisplayUtil.setParentAlpha(
										UserInfoActivity.this, 1f);
							}
						} else {
							txtBirthday.setText(Global.getUser().getBirthday());
							DisplayUtil.showToast(UserInfoActivity.this,
									"修改失败, 请重试");
						}
					}
				});
	}

	private List<NameValuePair> getParams(int submitType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// sign and dosubmit=1 go with every save; any submitType other than 1 or 2 sends only
		// these two.
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		params.add(new BasicNameValuePair("dosubmit", "1"));
		if (submitType == 1) {
			params.add(new BasicNameValuePair("sex", rbtMan.isChecked() ? "1"
					: "2"));
		} else if (submitType == 2) {
			params.add(new BasicNameValuePair("birthday", strDate));
		}
		return params;
	}

	// 修改信息返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shows whatever nickname the global user holds after the edit, while the introduction row
		// only switches its label to edit.
		if (requestCode == EDIT_TXT_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			if (type == 1) {
				txtNickName.setText(Global.getUser().getNickName());
			} else if (type == 2) {
				txtInstruction.setText("修改");
			}
		}
	}
}
