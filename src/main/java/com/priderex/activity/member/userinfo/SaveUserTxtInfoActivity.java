/*
 * Edits one text field of the signed-in user, chosen by the integer type extra. initView uses type
 * to pick the title, hint, length limit or minimum height, and fills in the current value from the
 * global user; getSaveParams maps the same code to the POST key. Saving requires non-blank input,
 * then posts the sign, dosubmit and the field. On status 0 it writes the trimmed text into the
 * global user, sets RESULT_OK and finishes, and the calling screen reads the new value back from
 * there. The back button sets RESULT_CANCELED.
 */
package com.priderex.activity.member.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 保存用户的文本信息页面 包括：昵称、自我介绍、医院名称、医院地址、医院类型、官网、联系方式
 */
public class SaveUserTxtInfoActivity extends Activity {
	/** 视图 */
	View viewBack;
	TextView txtTitle;
	EditText etxtContent;
	View viewSave;
	/** 进度条 */
	private MyProgressDialog progressDialog;
	/** 编辑类型 */
	int type;
	/** 原有内容 */
	String content;

	/** 网络请求 */
	private AsyncNetRequest asyncRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_userinfo_txt_edit);

		asyncRequest = new AsyncNetRequest(this);
		// Set once here, so every request sent from this screen is a POST.
		asyncRequest.setSubmitType("POST");

		// With no type extra the screen falls back to 1, which edits the nickname.
		type = getIntent().getIntExtra("type", 1);
		content = getIntent().getStringExtra("content");

		initView();
		setListener();
	}

	private void initView() {

		viewBack = findViewById(R.id.img_back);
		viewSave = findViewById(R.id.btn_save);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		etxtContent = (EditText) findViewById(R.id.etxt_content);

		if (type == 1) {
			txtTitle.setText("我的昵称");
			etxtContent.setHint("最多20个字符");
			// Caps typing at 20 characters, in line with the nickname hint.
			etxtContent
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			etxtContent.setText(Global.getUser().getNickName());
		} else if (type == 2) {
			txtTitle.setText("自我介绍");
			etxtContent.setHint("介绍一下自己吧 O(∩_∩)O");
			// Types 2, 5, 6 and 7 get a taller minimum height for longer text; types 1, 3 and 4
			// keep the layout's height.
			int height = DisplayUtil.dip2px(this, 160);
			etxtContent.setMinHeight(height);
			etxtContent.setText(Global.getUser().getInstroduction());
		} else if (type == 3) {
			/** 医院相关信息 */
			txtTitle.setText("医院名称");
			etxtContent.setHint("请输入医院名称");
			// Types 3 to 7 read from the hospital info, which HospitalInfoActivity puts on the
			// global user in loadData before it opens this screen.
			etxtContent.setText(Global.getUser().getHospitalInfo().getName());
		} else if (type == 4) {
			txtTitle.setText("医院地址");
			etxtContent.setHint("请输入医院地址");
			etxtContent.setText(Global.getUser().getHospitalInfo().getLocation());
		} else if (type == 5) {
			txtTitle.setText("医院类型");
			etxtContent.setHint("请输入医院类型");
			int height = DisplayUtil.dip2px(this, 160);
			etxtContent.setMinHeight(height);
			etxtContent.setText(Global.getUser().getHospitalInfo().getType());
		} else if (type == 6) {
			txtTitle.setText("医院官网");
			etxtContent.setHint("请输入医院官网");
			int height = DisplayUtil.dip2px(this, 160);
			etxtContent.setMinHeight(height);
			etxtContent.setText(Global.getUser().getHospitalInfo().getWebsite());
		} else if (type == 7) {
			txtTitle.setText("联系方式");
			etxtContent.setHint("请输入医院联系方式");
			int height = DisplayUtil.dip2px(this, 160);
			etxtContent.setMinHeight(height);
			etxtContent.setText(Global.getUser().getHospitalInfo().getTel());
		}
	}

	private void setListener() {
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reporting a cancel tells the caller not to refresh any field.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		viewSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					save();
				}
			}
		});
	}

	private boolean checkInput() {
		boolean res = true;
		// Input made only of whitespace counts as empty: for example, "   " trims to "", shows the
		// toast and sends no request.
		if (etxtContent.getText().toString().trim().equals("")) {
			res = false;
			DisplayUtil.showToast(this, "请输入内容");
		}
		return res;
	}

	private void save() {
		showLoadDialog(null);
		asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=editMemberInfo",
				getSaveParams(), new AsyncNetRequest.ResponseCallback() {
					// Carries the response body from handleResult to refreshView.
					String result;

					@Override
					public void handleResult(String result) {
						this.result = result;
					}

					@Override
					public void requestFail() {
						progressDialog.dismiss();
						DisplayUtil.showToast(SaveUserTxtInfoActivity.this,
								"修改失败, 请重试");
					}

					@Override
					public void refreshView() {
						progressDialog.dismiss();
						// Only status 0 is treated as success; any other status leaves the screen
						// open so the user can retry.
						if (CreateData.getStatus(result) == 0) {
							DisplayUtil.showToast(SaveUserTxtInfoActivity.this,
									"保存成功");
							refreshUserInfo();
						} else {
							DisplayUtil.showToast(SaveUserTxtInfoActivity.this,
									"修改失败, 请重试");
						}
					}
				});
	}

	/** 获取参数 */
	private List<NameValuePair> getSaveParams() {
		// The text is posted untrimmed.
		String content = etxtContent.getText().toString();

		/** 参数的key值 */
		String paramKey = "";
		// The hospital name is sent under the key "title". A type outside 1 to 7 leaves paramKey
		// empty.
		if (type == 1) {
			paramKey = "nickname";
		} else if (type == 2) {
			paramKey = "intro";
		} else if (type == 3) {
			/** 医院相关信息 */
			paramKey = "title";
		} else if (type == 4) {
			paramKey = "address";
		} else if (type == 5) {
			paramKey = "type";
		} else if (type == 6) {
			paramKey = "website";
		} else if (type == 7) {
			paramKey = "contact";
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The sign identifies the user to the server, and dosubmit is always "1".
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		params.add(new BasicNameValuePair("dosubmit", "1"));
		params.add(new BasicNameValuePair(paramKey, content));
		return params;
	}

	private void showLoadDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	/** 刷新用户信息 */
	private void refreshUserInfo() {
		// The trimmed text is what gets stored locally: for example, " abc " is posted as " abc "
		// but saved on the global user as "abc".
		String content = etxtContent.getText().toString().trim();
		if (type == 1) {
			Global.getUser().setNickName(content);
		} else if (type == 2) {
			Global.getUser().setInstroduction(content);
		} else if (type == 3) {
			/** 医院相关信息 */
			Global.getUser().getHospitalInfo().setName(content);
		} else if (type == 4) {
			Global.getUser().getHospitalInfo().setLocation(content);
		} else if (type == 5) {
			Global.getUser().getHospitalInfo().setType(content);
		} else if (type == 6) {
			Global.getUser().getHospitalInfo().setWebsite(content);
		} else if (type == 7) {
			Global.getUser().getHospitalInfo().setTel(content);
		}
		// The result is set only after the global user has been updated, so the caller's
		// onActivityResult reads the new value.
		setResult(RESULT_OK);
		finish();
	}
}
