/*
 * Shows a hospital's details from one server request, with a progress dialog covering the load.
 * The response is parsed into a Hospital in handleResult. Success and failure both dismiss the
 * dialog and call render. render shows a toast when no hospital was parsed; otherwise it pushes
 * the hospital to HospitalMainActivity and fills each text field.
 */
package com.priderex.activity.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Hospital;
import com.priderex.view.MyProgressDialog;

public class HospitalDetailActivity extends Activity {
	
	String hospitalId;
	private AsyncNetRequest asyncRequest;
	private MyProgressDialog progressDialog;
	
	TextView txtType;
	TextView txtAddress;
	TextView txtFoundTime;
	TextView txtProject;
	TextView txtTel;
	TextView txtWebsite;
	TextView txtOpenTime;
	TextView txtInstruction;
	TextView txtActiveDays;
	TextView txtLocateTime;
	TextView txtQQ;
	TextView txtWeixin;
	
	/**
	 * Stays null until a response is parsed, which is how render tells a failed load apart.
	 */
	Hospital hospital = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_detail);
		// The dialog is shown before the request is sent and dismissed in both callbacks.
		showLoadDialog(null);
		hospitalId = getIntent().getStringExtra("id");
		asyncRequest = new AsyncNetRequest(this);
		initView();
		loadData();
	}

	private void initView() {
		
		txtType = (TextView)findViewById(R.id.txt_type);
		txtAddress = (TextView)findViewById(R.id.txt_address);
		txtFoundTime = (TextView)findViewById(R.id.txt_found);
		txtProject = (TextView)findViewById(R.id.txt_project);
		txtTel = (TextView)findViewById(R.id.txt_tel);
		txtWebsite = (TextView)findViewById(R.id.txt_website);
		txtOpenTime = (TextView)findViewById(R.id.txt_openTime);
		txtInstruction = (TextView)findViewById(R.id.txt_instruction);
		txtLocateTime = (TextView)findViewById(R.id.txt_locate_time);
		txtActiveDays = (TextView)findViewById(R.id.txt_active_days);
		txtQQ = (TextView)findViewById(R.id.txt_qq);
		txtWeixin = (TextView)findViewById(R.id.txt_weixin);
		
	}
	/**
	 * 请求医院信息
	 */
	private void loadData() {
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getHospital&width=200&height=200&hid=" + hospitalId;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			@Override
			public void handleResult(String result) {
				hospital = CreateData.getHospital(result);
				return;
			}
			@Override
			public void requestFail() {
				// On failure render still runs; with no hospital parsed, that produces the failure
				// toast.
				progressDialog.dismiss();
				render();
			}
			@Override
			public void refreshView() {
				progressDialog.dismiss();
				render();
			}
		});
	}

	//加载等待
	private void showLoadDialog(String msg) {
		// The dialog is created only once, so the message passed to later calls is not applied
		// again.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	/**
	 * 请求成功后赋值
	 */
	private void render() {
		// With a hospital present, it is also handed to the static HospitalMainActivity instance,
		// which must exist at this point.
		if(hospital == null) {
			DisplayUtil.showToast(this, "获取医院信息失败");
			return;
		}
		//更新HospitalMainActivity上的页面
		HospitalMainActivity.instance.setHospitalInfo(hospital);
		
		txtType.setText(hospital.getType());
		txtAddress.setText(hospital.getLocation());
		txtFoundTime.setText(hospital.getCreateTime());
		txtProject.setText(hospital.getProjects());
		txtTel.setText(hospital.getTel());
		txtWebsite.setText(hospital.getWebsite());
		txtOpenTime.setText(hospital.getOpenTime());
		txtInstruction.setText(hospital.getDesc());
		txtLocateTime.setText(hospital.getLocateTime());
		// The day count is shown with the suffix 天 (days), for example 30 becomes "30天".
		txtActiveDays.setText(hospital.getActiveDays() + "天");
		txtQQ.setText(hospital.getQq());
		txtWeixin.setText(hospital.getWeixin());
		
	}
	
}
