/*
 * Displays the signed-in user's hospital profile and sends each field to a shared text editor.
 * onCreate builds the views, then loadData fetches the member info using the user's sign, copies
 * only the hospital part into the global user and renders it. Tapping a field stores its edit code
 * in the type field and opens SaveUserTxtInfoActivity for a result. When that returns RESULT_OK,
 * onActivityResult reads the new value back from the global user, which the editor has already
 * updated. Address, website and contact only ever show a fixed edit label or a placeholder, never
 * their values.
 */
package com.priderex.activity.member.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Hospital;
import com.priderex.model.User;
import com.priderex.view.MyProgressDialog;

/**
 * 医院信息页面
 */
public class HospitalInfoActivity extends Activity {
	private View viewBack;
	private View scrollview;
	private View nickNameDivider;

	private ImageView imgPhoto;

	/** 用户信息 */
	private TextView txtNickName;
	private TextView txtNickNameTitle;
	/** 美之心 */
	private TextView txtBeautyHeart;

	/** 医院名称 */
	private TextView txtHospitalName;
	/** 地址 */
	private TextView txtAddress;

	/** 官网 */
	private TextView txtWebsite;
	/** 医院类型 */
	private TextView txtHospitalType;
	/** 联系方式 */
	private TextView txtContact;

	/** 进度条 */
	private MyProgressDialog progressDialog;
	/** 网络请求 */
	private AsyncNetRequest asyncRequest;

	/**
	 * Shown in place of the nickname when the user's nickname is null or empty.
	 */
	private final String DEFAULT_NICKNAME = "无";
	/**
	 * Used as the placeholder for every empty hospital field, not only the address.
	 */
	private final String DEFAULT_ADDRESS = "请添加";
	/**
	 * onActivityResult ignores any result that does not carry this request code.
	 */
	private final int EDIT_TXT_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_hospital_info);

		// Must exist before loadData runs, because loadData sends its request through it.
		asyncRequest = new AsyncNetRequest(this);

		// initView has to run before loadData, since render writes into the views that initView
		// looks up.
		initView();
		loadData();
	}

	private void initView() {
		viewBack = findViewById(R.id.img_back);
		scrollview = findViewById(R.id.scrollview);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		nickNameDivider = findViewById(R.id.view_line_2);
		/** 用户信息 */
		txtNickNameTitle = (TextView) findViewById(R.id.txt_my_nick_name_title);
		txtNickName = (TextView) findViewById(R.id.txt_my_nick_name);
		/** 隐藏昵称 */
		nickNameDivider.setVisibility(View.GONE);
		txtNickName.setVisibility(View.GONE);
		txtNickNameTitle.setVisibility(View.GONE);
		txtBeautyHeart = (TextView) findViewById(R.id.txt_beauty_heart);
		/** 医院资料 */
		txtHospitalName = (TextView) findViewById(R.id.txt_hospitalName);
		txtAddress = (TextView) findViewById(R.id.txt_address);
		txtWebsite = (TextView) findViewById(R.id.txt_website);
		txtHospitalType = (TextView) findViewById(R.id.txt_hospital_type);
		txtContact = (TextView) findViewById(R.id.txt_contact);

		setListener();
	}

	/** 编辑类型 */
	int type;

	/**
	 * Each listener maps a field to the edit code that SaveUserTxtInfoActivity understands: 1
	 * nickname, 3 name, 4 address, 5 type, 6 website, 7 contact. The code is kept in type so
	 * onActivityResult knows which view to refresh; the beauty-heart row opens the explanation
	 * page instead.
	 */
	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/** 昵称 */
		txtNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				turnToEdit(type);
			}
		});

		/** 美之心 */
		txtBeautyHeart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalInfoActivity.this,
						BeautyHeartInstroActivity.class);
				startActivity(intent);
			}
		});

		/** 医院名称 */
		txtHospitalName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 3;
				turnToEdit(type);
			}
		});

		/** 地址 */
		txtAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 4;
				turnToEdit(type);
			}
		});

		/** 医院类型 */
		txtHospitalType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 5;
				turnToEdit(type);
			}
		});

		/** 官网 */
		txtWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 6;
				turnToEdit(type);
			}
		});

		/** 联系方式 */
		txtContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 7;
				turnToEdit(type);
			}
		});
	}

	/** 加载数据 */
	private void loadData() {
		// The dialog stays up until one of the two callbacks dismisses it.
		showLoadDialog(null);
		asyncRequest.setSubmitType("GET");
		// The user's sign goes in the query string, since this request is a GET with no body
		// parameters.
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=editMemberInfo&sign="
				+ Global.getUser().getSign();
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			// Carries the response body from handleResult to refreshView, so refreshView relies on
			// handleResult having been called first.
			String result;

			@Override
			public void handleResult(String result) {
				this.result = result;
			}

			@Override
			public void requestFail() {
				progressDialog.dismiss();
				DisplayUtil.showToast(HospitalInfoActivity.this, "获取医院信息失败");
			}

			@Override
			public void refreshView() {
				progressDialog.dismiss();
				// Only the fetched hospital info is copied into the global user; the nickname,
				// photo and beauty heart shown by render come from the user already held globally.
				User fetchedUser = CreateData.getUnserInfo(result);
				User user = Global.getUser();
				user.setHospitalInfo(fetchedUser.getHospitalInfo());
				render(user);
			}
		});
	}

	/**
	 * The dialog is created once and reused, so msg only takes effect on the first call; later
	 * calls just show the same instance again.
	 */
	private void showLoadDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	/** 呈现数据 */
	private void render(User user) {
		// The content is made visible only here, and render is reached only through a successful
		// refreshView.
		scrollview.setVisibility(View.VISIBLE);
		if (user.getNickName() != null && !user.getNickName().equals("")) {
			txtNickName.setText(user.getNickName());
		} else {
			txtNickName.setText(DEFAULT_NICKNAME);
		}

		/** 美之心 */
		txtBeautyHeart.setText(user.getBeautyHeart() + "");

		// The photo is loaded only when a URL exists, with the global no-photo icon passed in as
		// the fallback image.
		if (user.getPhotoUrl() != null) {
			Global.imgLoader.loadDrawable(user.getPhotoUrl(), imgPhoto,
					Global.icon_nophoto);
		}
		
		Hospital hospital = user.getHospitalInfo();
		// When the user has no hospital info, all hospital views keep the text from the layout.
		if(hospital!=null){
			if (hospital.getName() != null && !hospital.getName().equals("")) {
				txtHospitalName.setText(hospital.getName());
			} else {
				txtHospitalName.setText(DEFAULT_ADDRESS);
			}
			
			/** 地址 */
			if (hospital.getLocation() != null && !hospital.getLocation().equals("")) {
				txtAddress.setText("修改");
			} else {
				txtAddress.setText(DEFAULT_ADDRESS);
			}
			/** 官网 */
			if (hospital.getWebsite() != null && !hospital.getWebsite().equals("")) {
				txtWebsite.setText("修改");
			} else {
				txtWebsite.setText(DEFAULT_ADDRESS);
			}
			/** 医院类型 */
			if (hospital.getType() != null && !hospital.getType().equals("")) {
				txtHospitalType.setText(hospital.getType());
			} else {
				txtHospitalType.setText(DEFAULT_ADDRESS);
			}
			/** 联系方式 */
			if (hospital.getTel() != null && !hospital.getTel().equals("")) {
				txtContact.setText("修改");
			} else {
				txtContact.setText(DEFAULT_ADDRESS);
			}
		}
	}

	/** 编辑 */
	private void turnToEdit(int type) {
		// Only the edit code is passed; the editor reads the current value itself from the global
		// user.
		Intent intent = new Intent(this, SaveUserTxtInfoActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, EDIT_TXT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or a different request code leaves every view unchanged. For codes 4, 6
		// and 7 only the edit label is set, matching render, because those values are never
		// displayed.
		if (requestCode == EDIT_TXT_REQUEST_CODE && resultCode == RESULT_OK) {
			if (type == 1) {
				txtNickName.setText(Global.getUser().getNickName());
			} else if (type == 3) {
				txtHospitalName.setText(Global.getUser().getHospitalInfo()
						.getName());
			} else if (type == 4) {
				txtAddress.setText("修改");
			} else if (type == 5) {
				txtHospitalType.setText(Global.getUser().getHospitalInfo()
						.getType());
			} else if (type == 6) {
				txtWebsite.setText("修改");
			} else if (type == 7) {
				txtContact.setText("修改");
			}
		}
	}
}
