/*
 * Lets the user pick the hospital for a diary book from a dialog with a search box over a hospital
 * list fetched from the server. The first showDialog fetches the list behind a progress dialog and
 * opens the dialog in refreshView; later calls open it straight away. Typing filters by substring;
 * tapping a row sends its name and id to CreateDiaryBookActivity.setHospitalName and closes the
 * dialog. Cancelling sends the typed text and the id of the first hospital whose name equals it
 * exactly, or null. The parent window is dimmed to 0.4 while the dialog is open and set back to 1
 * on a pick, a cancel or a failed load.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.adapter.HospitalInCreateDiaryAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Hospital;
import com.priderex.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择就诊医院
 */
public class SelectHospitalDialog {
	CreateDiaryBookActivity context;
	
	private ListView lvHospital;
	private EditText etxtHospitalName;
	/**
	 * hospitalList holds the full server list. hospitalBySearchList is rebuilt on each non-empty
	 * edit and is what the adapter shows while filtering.
	 */
	List<Hospital> hospitalList , hospitalBySearchList;
	
	private AsyncNetRequest asyncRequest;
	private MyProgressDialog progressDialog;
	
	private Dialog dialog;
	
	private String hospitalId;
	HospitalInCreateDiaryAdapter hospitalAdapter;
	/**
	 * It starts as the name passed in and then follows the text box on every change; onCancel
	 * reports it as the chosen name.
	 */
	String hospitalName;
	
	public SelectHospitalDialog(CreateDiaryBookActivity context, String hospital_id, String name) {
		this.context = context;
		this.hospitalId = hospital_id;
		this.hospitalName = name;
		
		asyncRequest = new AsyncNetRequest(context);
		
		initDialog();
	}
	
	public void showDialog() {
		// An empty list is treated like no list, so a load that returned nothing is tried again on
		// the next show.
		if (hospitalList == null || hospitalList.size() == 0) {
			loadHospitalList();
		} else {
			dialog.show();
		}
		DisplayUtil.setParentAlpha(context, 0.4f);
	}

	private void initDialog() {
		View view = context.getLayoutInflater().inflate(R.layout.create_diary_book_select_hospital_dialog, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//选择就诊医院
		dialog = new Dialog(context);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The match is exact. Typing "Central" when the hospital is "Central Hospital"
				// sends the name "Central" with a null id.
				String matchedId = null;
				for (Hospital hospital : hospitalList) {
					if (hospital.getName().equals(hospitalName)) {
						matchedId = hospital.getId();
						break;
					}
				}
				context.setHospitalName(hospitalName, matchedId);
				DisplayUtil.setParentAlpha(context, 1f);
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setContentView(view, lp);
		etxtHospitalName = (EditText) window.findViewById(R.id.etxt_hospital);
		lvHospital = (ListView) window.findViewById(R.id.lv_hospital);
		
		TextWatcher filterTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hospitalName = etxtHospitalName.getText().toString();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text brings back the full list. Any other text keeps only the hospitals
				// whose name contains it, with the case matching exactly.
				if (hospitalName == null || hospitalName.equals("")) {
					hospitalAdapter.setHospitalList(hospitalList);
					lvHospital.setAdapter(hospitalAdapter);
				} else {
					hospitalBySearchList = new ArrayList<Hospital>();
					for (Hospital hospital : hospitalList) {
						if (hospital.getName().contains(hospitalName)) {
							hospitalBySearchList.add(hospital);
						}
					}
					hospitalAdapter.setHospitalList(hospitalBySearchList);
					lvHospital.setAdapter(hospitalAdapter);
				}
			}
		};
		etxtHospitalName.addTextChangedListener(filterTextWatcher);
		
		hospitalAdapter = new HospitalInCreateDiaryAdapter(context);
		
		lvHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter, so the position refers to whichever list the
				// adapter holds now, filtered or full.
				Hospital hospital = (Hospital) (hospitalAdapter.getItem(position));
				hospitalId = hospital.getId();
				// setText fires the TextWatcher, which updates hospitalName and filters again
				// before the dialog closes.
				etxtHospitalName.setText(hospital.getName());
				//选择就诊医院后，关闭对话框，恢复不透明度
				context.setHospitalName(hospital.getName(), hospitalId);
				dialog.dismiss();
				DisplayUtil.setParentAlpha(context, 1f);
			}
		});
	}
	
	/**
	 * 请求医院列表
	 */
	private void loadHospitalList() {
		showLoadDialog(null);
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getAllHospitals";
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			@Override
			public void handleResult(String result) {
				// The parsed list is stored here and bound to the list view in refreshView.
				hospitalList = CreateData.getAllHospital(result);
			}
			@Override
			public void requestFail() {
				progressDialog.dismiss();
				DisplayUtil.setParentAlpha(context, 1f);
			}
			@Override
			public void refreshView() {
				progressDialog.dismiss();
				hospitalAdapter.setHospitalList(hospitalList);
				lvHospital.setAdapter(hospitalAdapter);
				dialog.show();
			}
		});
	}
	
	private void showLoadDialog(String msg) {
		// The progress dialog is created once. Its message is set only when it is first created,
		// so msg on later calls has no effect.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(context);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
}
