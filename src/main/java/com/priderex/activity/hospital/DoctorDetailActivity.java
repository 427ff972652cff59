/*
 * Displays a single doctor's profile passed in as a serialized Doctor under the "doctor" extra.
 * Text fields are filled directly from the object, and the photo is loaded by URL through the
 * shared image loader. The back image closes the screen.
 */
package com.priderex.activity.hospital;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Doctor;

public class DoctorDetailActivity extends Activity {

	Doctor doctor;
	ImageView imgPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_doctor_detail);
		// The caller must supply the "doctor" extra; the text setup below dereferences it with no
		// null check.
		doctor = (Doctor)getIntent().getExtras().get("doctor");
		initView();
		loadDoctorPhoto();
	}

	private void initView() {
		imgPhoto = (ImageView)findViewById(R.id.img_doctor);
		TextView txtName = (TextView)findViewById(R.id.txt_name);
		TextView txtDuty = (TextView)findViewById(R.id.txt_duty);
		TextView txtSex = (TextView)findViewById(R.id.txt_sex);
		TextView txtBelongHospital = (TextView)findViewById(R.id.txt_belong_hospital);
		TextView txtProject = (TextView)findViewById(R.id.txt_projects);
		TextView txtExprience = (TextView)findViewById(R.id.txt_exprience);
		txtName.setText(doctor.getName());
		txtDuty.setText(doctor.getDuty());
		txtBelongHospital.setText(doctor.getHospital());
		txtProject.setText(doctor.getProjects());
		// Strips literal "</br>" tags from the experience text before showing it.
		txtExprience.setText(doctor.getExprience().replace("</br>", ""));
		// A sex value of "1" shows 女 (female); any other value shows 男 (male).
		txtSex.setText(doctor.getSex().equals("1") ? "女" : "男");
		//返回按钮
		ImageView imgBack = (ImageView)findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	

	private void loadDoctorPhoto() {
		// Loads the photo into the ImageView asynchronously by its URL.
		Global.imgLoader.loadDrawable(doctor.getPhotoUrl(), imgPhoto);
	}
	
}
