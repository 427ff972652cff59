/*
 * Shows one promotional activity identified by the "id" intent extra: onCreate binds the views,
 * disables the message and enroll buttons, and requests the detail from the server. When the
 * response parses into a non-null Preferential, render fills the text fields, builds an image
 * pager like the ad carousel, loads the hospital or creator image and starts a one-second
 * countdown. The countdown runs on a Timer thread but posts to a main-thread Handler, which
 * decrements remainTime and redraws it. Messaging and enrolling both require a logged-in user
 * first; enrolling collects at least one contact entry in a dialog and POSTs it, then raises the
 * shown count on success.
 */
package com.priderex.activity.preferential;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.home.ADViewHandler;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.adapter.ViewPagerAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Hospital;
import com.priderex.model.Preferential;
import com.priderex.view.MyProgressDialog;
import com.priderex.view.TxtAndImgLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠活动详情
 * 
 */
public class PrefDetailActivity extends Activity {
	/**
	 * Activity id taken from the launching intent and appended unchanged to the detail request
	 * URL.
	 */
	private String prefId;
	ViewPager vpagerAd;
	List<View> adViewList;
	List<ADViewHandler> adViewHandlerList;
	private ViewPagerAdapter adAdapter;
	LinearLayout linAdIndex;
	
	private View viewMember;
	// 返回按钮
	View viewBack;
	
	View sendMsgView;
	View entrollView;
	
	String hospitalImgUrl;
	
	private MyProgressDialog progressDialog;
	private AsyncNetRequest asyncRequest;
	
	TextView txtPrefTitle, txtTime, txtPrefHospital, txtProject,
			txtEnrolledNum, txtHospitalName, txtHospitalType, txtQQ, txtWeixin, txtRemainTime;
	TxtAndImgLayout linActivityDetail, linActivityRule;
	
	ImageView imgHospital;
	
	View viewGoHospital, viewHospitalAuth;
	
	/**
	 * Seconds left in the activity; set from the loaded data in render, decremented on each tick,
	 * and checked by entroll to refuse late sign-ups.
	 */
	long remainTime = 0;
	
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's background thread, so it only posts message 0 instead of touching views.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				countRemainTime();
				break;
			}
		};
	};
	
	Preferential pref;
	
	Dialog contactDialog;
	
	EditText etxtQQ, etxtWechat, etxtTel;
	/**
	 * Pads each countdown unit to two digits, e.g. 5 becomes 05.
	 */
	final String FORMAT = "%02d";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_detail);
		
		prefId = getIntent().getStringExtra("id");
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		viewMember = findViewById(R.id.btn_account);
		viewBack = findViewById(R.id.img_back);
		
		vpagerAd = (ViewPager) findViewById(R.id.vpager_ad);
		MyApp myApp = (MyApp) getApplication();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width is stored on both the application object and Global before the pager height
		// below uses it.
		myApp.screenWidth = dm.widthPixels;
		Global.screenWidth = dm.widthPixels;
		RelativeLayout.LayoutParams adLp = (RelativeLayout.LayoutParams) vpagerAd
				.getLayoutParams();
		// Height keeps the 640:540 ratio that loadData requests for the images; e.g. 1080 pixels
		// wide gives 1080*540/640 = 911 after integer division.
		adLp.height = myApp.screenWidth * 540 / 640;
		vpagerAd.setLayoutParams(adLp);
		
		linAdIndex = (LinearLayout) findViewById(R.id.linear_ad_index);
		txtRemainTime = (TextView) findViewById(R.id.txt_remain_time);
		txtPrefTitle = (TextView) findViewById(R.id.txt_pref_title);
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtPrefHospital = (TextView) findViewById(R.id.txt_hospital);
		txtProject = (TextView) findViewById(R.id.txt_project);
		txtEnrolledNum = (TextView) findViewById(R.id.txt_enrolled_count);
		txtHospitalName = (TextView) findViewById(R.id.txt_hospital_name);
		txtHospitalType = (TextView) findViewById(R.id.txt_type);
		txtQQ = (TextView) findViewById(R.id.txt_qq);
		txtWeixin = (TextView) findViewById(R.id.txt_weixin);
		imgHospital = (ImageView) findViewById(R.id.img_hospital);
		viewGoHospital = findViewById(R.id.rel_go_hospital);
		viewHospitalAuth = findViewById(R.id.img_auth_status);
		
		linActivityDetail = (TxtAndImgLayout) findViewById(R.id.lin_detail);
		linActivityRule = (TxtAndImgLayout) findViewById(R.id.lin_rule);
		linActivityDetail.setImageAlign(1);
		linActivityRule.setImageAlign(1);
		
		sendMsgView = findViewById(R.id.lin_send_msg);
		entrollView = findViewById(R.id.lin_entroll);
		
		// Both actions read pref, so they stay disabled until render runs with loaded data.
		sendMsgView.setEnabled(false);
		entrollView.setEnabled(false);
		setListener();
	}

	private void setListener() {
		viewMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateData.turnToMember(PrefDetailActivity.this);
			}
		});
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling stops further ticks before the activity closes; onDestroy cancels
				// again for exits that do not go through this button.
				timer.cancel();
				finish();
			}
		});
		
		viewGoHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation happens only when the activity has a hospital with a non-empty id;
				// otherwise the tap does nothing.
				if (pref != null && pref.getHospital() != null)
					if (null != pref.getHospital().getId()
							&& !pref.getHospital().getId().equals("")) {
						Hospital hospital = pref.getHospital();
						Intent intent = new Intent(PrefDetailActivity.this,
								HospitalMainActivity.class);
						intent.putExtra("id", hospital.getId());
						intent.putExtra("name", hospital.getName());
						intent.putExtra("imgUrl", hospital.getImgUrl());
						intent.putExtra("type", hospital.getType());
						startActivity(intent);
					}
			}
		});
		
		// 广告轮播监听
		vpagerAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// 如果图片没加载，则加载
				if (!adViewHandlerList.get(index).isLoaded()) {
					adViewHandlerList.get(index).loadImg();
				}

				// 图片小圆点切换
				for (int i = 0; i < linAdIndex.getChildCount(); i++) {
					if (i == index)
						linAdIndex.getChildAt(i).setBackgroundResource(
								R.drawable.main_ad_point_selected);
					else
						linAdIndex.getChildAt(i).setBackgroundResource(
								R.drawable.main_ad_point_unselect);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		sendMsgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isLogin opens the login screen itself when no user is present, so this handler
				// only has to skip the action.
				if (isLogin()) {
					sendMsg();
				}
			}
		});
		
		entrollView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLogin()) {
					showContactDialog();
				}
			}
		});
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		showLoadDialog(null);

		// The width and height parameters match the 640:540 pager ratio set in initView.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getDetailActivity&width=640&height=540&id=" + prefId;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {

			@Override
			public void handleResult(String json) {
				// Parsing only; a null result is reported in refreshView with a failure toast.
				pref = CreateData.getPreferential(json);
			}

			@Override
			public void requestFail() {
				progressDialog.dismiss();
				DisplayUtil.showToast(PrefDetailActivity.this, "加载失败");
			}

			@Override
			public void refreshView() {
				progressDialog.dismiss();
				if (pref != null) {
					render();
				} else {
					DisplayUtil.showToast(PrefDetailActivity.this, "加载失败");
				}
			}
		});
	}

	/**
	 * 显示加载对话框
	 * 
	 * @param msg
	 */
	private void showLoadDialog(String msg) {
		// The dialog is created once and reused, so any message passed on later calls is ignored.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	private void render() {
		sendMsgView.setEnabled(true);
		entrollView.setEnabled(true);
		txtPrefTitle.setText(pref.getTitle());
		txtTime.setText(pref.getStartTime() + " ~ " + pref.getEndTime());
		txtPrefHospital.setText(pref.getHospitalName());
		txtProject.setText(pref.getProjects());
		txtEnrolledNum.setText(pref.getEnrollNum());

		linActivityDetail.setContent(pref.getContents());
		linActivityRule.setContent(pref.getRules());
		
		// Without a hospital, the hospital-only views are hidden, and the creator's photo and a
		// fixed contact text are shown instead.
		if (pref.getHospital() == null) {
			viewGoHospital.setVisibility(View.GONE);
			viewHospitalAuth.setVisibility(View.GONE);
			txtQQ.setVisibility(View.GONE);
			txtWeixin.setVisibility(View.GONE);
			txtHospitalName.setText(pref.getHospitalName());
			txtHospitalType.setText("微信：demo_wechat \n企业QQ：100000000");
			hospitalImgUrl = pref.getCreatorPhoto();
		} else {
			txtHospitalName.setText(pref.getHospital().getName());
			txtHospitalType.setText(pref.getHospital().getType());
			txtQQ.setText("QQ：" + pref.getHospital().getQq());
			txtWeixin.setText("微信：" + pref.getHospital().getWeixin());
			hospitalImgUrl = pref.getHospital().getImgUrl();
		}
		
		// A remaining time of zero or less skips the timer and shows the ended text instead.
		remainTime = pref.getRemainTime();
		if (remainTime > 0) {
			// The first tick runs immediately, so the first display already shows remainTime minus
			// one second.
			timer.schedule(task, 0, 1000);
		} else {
			txtRemainTime.setText("活动已结束");
		}
		
		// Pages are built from pref.getImgUrls(); these entries carry no link and an empty alt
		// text.
		renderVPager();
		if (null != hospitalImgUrl && !hospitalImgUrl.equals(""))
			Global.imgLoader.loadDrawable(hospitalImgUrl, imgHospital);
	}
	
	/**
	 * 渲染图片
	 */
	private void renderVPager() {
		adViewList = new ArrayList<View>();
		adViewHandlerList = new ArrayList<ADViewHandler>();
		for (int i = 0; i < pref.getImgUrls().size(); i++) {
			ADViewHandler handler = new ADViewHandler(this, pref.getImgUrls().get(i), null, "");
			adViewList.add(handler.initView());
			adViewHandlerList.add(handler);

			linAdIndex.addView(handler.getAdIndexView());
		}
		
		// Guards an empty image list, where linAdIndex has no child 0.
		if (adViewList.size() > 0) {
			adViewHandlerList.get(0).loadImg();
			linAdIndex.getChildAt(0).setBackgroundResource(
					R.drawable.main_ad_point_selected);
		}
		adAdapter = new ViewPagerAdapter();
		adAdapter.setPageView(adViewList);
		vpagerAd.setAdapter(adAdapter);
	}
	
	/**
	 * 计算剩余时间
	 */
	private void countRemainTime() {
		// Decrement first, then test: a remainTime of 1 reaches 0 on this tick and ends the timer.
		remainTime --;
		if (remainTime == 0) {
			timer.cancel();
			txtRemainTime.setText("活动已结束");
		} else {
			// Splits the seconds into days, hours, minutes and seconds; e.g. 90061 gives 1 day
			// (86400), 1 hour (3600), 1 minute (60) and 1 second, shown as 剩余: 01天 01时 01分 01秒.
			long day = remainTime / 24 / 60 / 60;
			long hour = remainTime / 60 / 60 - 24 * day;
			long min = remainTime / 60 - 24 * day * 60 - 60 * hour;
			long second = remainTime - 24 * day * 60 * 60 - 60 *hour * 60 - 60 * min;
			String strRemain = "剩余: " + String.format(FORMAT, day) + "天 "
					+ String.format(FORMAT, hour) + "时 " + String.format(FORMAT, min) + "分 "
					+ String.format(FORMAT, second) + "秒";
			txtRemainTime.setText(strRemain);
		}
	}
	
	/**
	 * 是否已登陆
	 * @return true-已登陆  false-未登陆
	 */
	private boolean isLogin() {
		// Returns false and starts LoginActivity when Global has no user; callers then skip their
		// action.
		boolean login = true;
		if (Global.getUser() == null) {
			login = false;
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		return login;
	}
	
	/**
	 * 发送聊天消息
	 */
	private void sendMsg() {
		Intent intent = new Intent(this, ChatActivity.class);
		// The chat target falls back to the activity creator when no hospital is attached,
		// matching the choice made in render.
		if (pref.getHospital() == null) {
			intent.putExtra("id", pref.getCreatorId());
			intent.putExtra("icon", pref.getCreatorPhoto());
			intent.putExtra("name", pref.getHospitalName());
		} else {
			intent.putExtra("id", pref.getHospital().getId());
			intent.putExtra("icon", pref.getHospital().getImgUrl());
			intent.putExtra("name", pref.getHospital().getName());
		}
		
		startActivity(intent);
	}
	
	/**
	 * 显示联系方式填写
	 */
	private void showContactDialog() {
		View view = getLayoutInflater().inflate(R.layout.pref_entroll_contact_dialog, null);
		
		// Dialog width is the screen width minus 45dp converted to pixels; the height wraps the
		// content.
		int width = ((MyApp) getApplication()).screenWidth - DisplayUtil.dip2px(this, 45.0F);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        contactDialog = new Dialog(this);
        contactDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

             @Override
             public void onCancel(DialogInterface dialog) {
                   // Only cancelling (back key or outside touch) triggers this; dismiss() from the
                   // close or submit buttons does not.
                   DisplayUtil.setParentAlpha(PrefDetailActivity.this, 1.0F);
             }
         });
        // Transparent window background (color 0), so only the inflated layout's own background
        // shows.
        contactDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
        contactDialog.setCanceledOnTouchOutside(true);
        contactDialog.setCancelable(true);

        Window window = contactDialog.getWindow();
        window.setContentView(view, lp);
        View viewClose = window.findViewById(R.id.img_close);
        etxtQQ = (EditText) window.findViewById(R.id.etxt_qq);
        etxtWechat = (EditText) window.findViewById(R.id.etxt_wechat);
        etxtTel = (EditText) window.findViewById(R.id.etxt_tel);
        View viewSubmit = window.findViewById(R.id.btn_submit);
        
        viewClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contactDialog.dismiss();
			}
		});
        
        viewSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submitting needs at least one of QQ, WeChat or phone to be non-blank after
				// trimming; blank fields are still sent as empty strings.
				if (etxtQQ.getText().toString().trim().equals("") && etxtWechat.getText().toString().trim().equals("") && etxtTel.getText().toString().trim().equals("")) {
					DisplayUtil.showToast(PrefDetailActivity.this, "请至少输入一项联系方式");
				} else {
					contactDialog.dismiss();
					entroll(etxtQQ.getText().toString().trim(), etxtWechat.getText().toString().trim(), etxtTel.getText().toString().trim());
				}
			}
		});
        
        contactDialog.show();
	}
	
	/**
	 * 报名。仅在用户登录后可用
	 */
	private void entroll(String qq, String weChat, String tel) {
		// Rechecks the live countdown, so a dialog opened before expiry still refuses to submit
		// after it.
		if (remainTime == 0 || remainTime < 0) {
			DisplayUtil.showToast(this, "活动已结束");
		} else {
			showLoadDialog(null);
			
			// Sets POST on the single asyncRequest object that this activity uses for all of its
			// requests.
			asyncRequest.setSubmitType("POST");
			asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=applyActivity", getParams(qq, weChat, tel), new AsyncNetRequest.ResponseCallback() {
				// Holds the raw response between handleResult and refreshView.
				String result;
				
				@Override
				public void handleResult(String json) {
					result = json;
				}
				
				@Override
				public void requestFail() {
					progressDialog.dismiss();
					DisplayUtil.showToast(PrefDetailActivity.this, "报名失败");
				}
				
				@Override
				public void refreshView() {
					progressDialog.dismiss();
					// Status 0 means success; any other status shows the server's error message.
					if (CreateData.getStatus(result) == 0) {
						DisplayUtil.showToast(PrefDetailActivity.this, "报名成功");
						// The new count is the loaded enroll number plus one, e.g. "12" becomes
						// 13; it is computed from pref, not from the text already displayed.
						txtEnrolledNum.setText((Integer.valueOf(pref.getEnrollNum()) + 1) + "");
					} else {
						DisplayUtil.showToast(PrefDetailActivity.this, CreateData.getErrorMsg(result));
					}
				}
			});
		}
	}
	
	/**
	 * 组建参数
	 */
	private List<NameValuePair> getParams(String qq, String weChat, String tel) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Global.getUser() is non-null here because entroll is reached only through the isLogin
		// check.
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		params.add(new BasicNameValuePair("aid", pref.getId()));
		params.add(new BasicNameValuePair("qq", qq));
		params.add(new BasicNameValuePair("weixin", weChat));
		params.add(new BasicNameValuePair("telephone", tel));
		params.add(new BasicNameValuePair("dosubmit", null));
		return params;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so no more ticks are posted after the activity is gone.
		timer.cancel();
	}
	
}
