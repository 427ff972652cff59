/*
 * Hosts one hospital's screens as six tabs (detail, doctor, diary, post, activities, album), each
 * an activity started with the hospital id from the launching intent. A radio group switches among
 * the tabs by tab tag. The header offers follow and chat actions; both are gated by a login check
 * that opens the login screen instead when no user is stored. Name, image and type are filled in
 * later through setHospitalInfo, which also enables the chat action. The most recently created
 * instance is kept in a static field.
 */
package com.priderex.activity.hospital;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Hospital;
import com.priderex.view.MyProgressDialog;

public class HospitalMainActivity extends TabActivity {
	TabHost tabHost;
	RadioGroup radioGroup;
	private View viewMember;
	private TextView txtName;
	// 医院图片
	ImageView imgHospitalPic;
	ImageView imgBack;
	View addAttentionView;
	View sendMsgView;
	private AsyncNetRequest asyncRequest;
	// 医院的Id
	public String hospitalId;
	/**
	 * Name, image URL and type are assigned only in setHospitalInfo and are null until it is
	 * called with a hospital.
	 */
	public String hospitalName;
	public String hospitalImgUrl;
	private MyProgressDialog progressDialog;
	// 医院的类型
	public String hospitalType;
	/**
	 * Overwritten by each onCreate, so it refers to the most recently created screen.
	 */
	public static HospitalMainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_main);
		instance = this;
		// Only the id is read from the intent; the name, image and type extras are not read here.
		hospitalId = getIntent().getStringExtra("id");
		asyncRequest = new AsyncNetRequest(this);
		initView();
	}

	private void initView() {
		initTabHost();
		viewMember = findViewById(R.id.btn_account);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		imgHospitalPic = (ImageView) findViewById(R.id.img_hospital);
		txtName = (TextView) findViewById(R.id.txt_hospital_name);
		txtName.setText(hospitalName);
		imgBack = (ImageView) findViewById(R.id.img_back);
		addAttentionView = findViewById(R.id.lin_add_attention);
		sendMsgView = findViewById(R.id.lin_send_msg);
		// Chat stays disabled until setHospitalInfo supplies the name and icon that the chat
		// screen is given.
		sendMsgView.setEnabled(false);
		setListener();
	}

	private void initTabHost() {
		tabHost = getTabHost();
		// 详情
		Intent intentDetail = new Intent(this, HospitalDetailActivity.class)
				.putExtra("id", hospitalId);
		// 医生
		Intent intentDoctor = new Intent(this, DoctorListActivity.class);
		// The doctor and post tabs receive hospitalName as it stands when the tabs are built.
		intentDoctor.putExtra("id", hospitalId);
		intentDoctor.putExtra("name", hospitalName);
		// 帖子
		Intent intentPost = new Intent(this, PostListInHospitalActivity.class);
		intentPost.putExtra("id", hospitalId);
		intentPost.putExtra("name", hospitalName);
		// 活动
		Intent intentPref = new Intent(this, PrefActivitiesActivity.class);
		intentPref.putExtra("id", hospitalId);
		Intent intentDiary = new Intent(this, DiaryList2Activity.class);
		intentDiary.putExtra("id", hospitalId);
		Intent intentAlbum = new Intent(this, AlbumActivity.class);
		intentAlbum.putExtra("id", hospitalId);
		// Tabs are added in a different order from the radio buttons, but switchTab selects by
		// tag, so the order does not affect switching.
		tabHost.addTab(tabHost.newTabSpec("detail").setIndicator("detail")
				.setContent(intentDetail));
		tabHost.addTab(tabHost.newTabSpec("doctor").setIndicator("doctor")
				.setContent(intentDoctor));
		tabHost.addTab(tabHost.newTabSpec("diary").setIndicator("diary")
				.setContent(intentDiary));
		tabHost.addTab(tabHost.newTabSpec("post").setIndicator("post")
				.setContent(intentPost));
		tabHost.addTab(tabHost.newTabSpec("activities")
				.setIndicator("activities").setContent(intentPref));
		tabHost.addTab(tabHost.newTabSpec("album").setIndicator("album")
				.setContent(intentAlbum));

		// The detail tab is shown first.
		tabHost.setCurrentTabByTag("detail");
	}

	private void setListener() {
		viewMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateData.turnToMember(HospitalMainActivity.this);
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchTab(checkedId);
			}
		});
		addAttentionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					addAttention();
				}
			}
		});
		sendMsgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					sendMsg();
				}
			}
		});
	}

	private void switchTab(int checkedId) {
		// Ids not listed here leave the current tab unchanged.
		switch (checkedId) {
		case R.id.rbt_home:
			tabHost.setCurrentTabByTag("detail");
			break;
		case R.id.rbt_doctor:
			tabHost.setCurrentTabByTag("doctor");
			break;
		case R.id.rbt_activity:
			tabHost.setCurrentTabByTag("activities");
			break;
		case R.id.rbt_diary:
			tabHost.setCurrentTabByTag("diary");
			break;
		case R.id.rbt_post:
			tabHost.setCurrentTabByTag("post");
			break;
		case R.id.rbt_album:
			tabHost.setCurrentTabByTag("album");
			break;
		}
	}

	/**
	 * 判断用户是否登录
	 */
	private boolean isLogin() {
		// Without a user, it opens the login screen and returns false; the requested action is not
		// resumed after login.
		if (Global.getUser() == null) {
			// 需要登录后才能关注该医院
			Intent intent = new Intent(HospitalMainActivity.this,
					LoginActivity.class);
			startActivity(intent);
			return false;
		} else
			return true;

	}

	private void addAttention() {
		showLoadDialog("请稍后...");
		// 发送网络请求，即用户添加对医院的关注
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=addLiked&sign="
				+ Global.getUser().getSign() + "&id=" + hospitalId + "&type=1";
		// The request carries the user's sign, the hospital id and type=1; getUser is non-null
		// here because callers check isLogin first.
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			String result;

			@Override
			public void handleResult(String result) {
				// Stored for refreshView, which reads it to choose the toast.
				this.result = result;
			}

			@Override
			public void requestFail() {
				// The dialog is dismissed on failure as well as on success.
				progressDialog.dismiss();
			}

			@Override
			public void refreshView() {
				progressDialog.dismiss();
				// A status of 0 counts as success; any other status shows the server's error
				// message.
				if (CreateData.getStatus(result) == 0) {
					DisplayUtil.showToast(HospitalMainActivity.this, "关注成功");
				} else
					DisplayUtil.showToast(HospitalMainActivity.this,
							CreateData.getErrorMsg(result));
			}
		});
	}

	public void sendMsg() {
		// 跳转到该医院进行聊天
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("id", hospitalId);
		intent.putExtra("icon", hospitalImgUrl);
		intent.putExtra("name", hospitalName);
		startActivity(intent);
	}

	private void loadHospitalPic() {
		// Loads hospitalImgUrl into the header image through the shared loader.
		Global.imgLoader.loadDrawable(hospitalImgUrl, imgHospitalPic);
	}

	private void showLoadDialog(String msg) {
		// The dialog is created once and reused; its message is set only on creation, so later
		// calls keep the first text.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	public void setHospitalInfo(Hospital hospital) {
		// A null hospital only shows a toast and leaves the fields and the disabled chat button as
		// they were.
		if (hospital == null) {
			DisplayUtil.showToast(this, "未能获取医院信息");
		} else {
			sendMsgView.setEnabled(true);
			this.hospitalName = hospital.getName();
			this.hospitalImgUrl = hospital.getImgUrl();
			this.hospitalType = hospital.getType();
			txtName.setText(hospitalName);
			loadHospitalPic();
		}
	}
}
