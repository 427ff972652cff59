/*
 * Builds the screen for creating a diary book: the user picks an operation date, a hospital,
 * projects, a doctor and a price, and attaches up to MAX_PIC_COUNT photos from the album or the
 * camera. Saving first checks that at least one project and one photo are present. UploadThread
 * then uploads each photo off the main thread and collects the returned URLs in imgUrlList. Its
 * empty message to handler runs complete() on the main thread, which posts the form through
 * AsyncNetRequest only if every photo produced a URL. photoList and imageList are kept
 * index-aligned: one holds the files to upload, the other the grid thumbnails.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.adapter.AddImageGridAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.PictureManageUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.core.net.AsyncNetRequest.ResponseCallback;
import com.priderex.core.net.UploadPic;
import com.priderex.model.BitmapOrId;
import com.priderex.model.PhotoItem;
import com.priderex.model.Project;
import com.priderex.view.MyProgressDialog;
import com.priderex.view.PredicateLayout;
import com.priderex.view.date.NumericWheelAdapter;
import com.priderex.view.date.WheelView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateDiaryBookActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_diary_book);
		
		myApp = (MyApp) getApplication();
		asyncRequest = new AsyncNetRequest(this);
		
		initView();
		initDate();
	}
	
	private void initView() {
		viewBack = findViewById(R.id.img_back);
		txtDate = (TextView) findViewById(R.id.txt_date);
		txtWeek = (TextView) findViewById(R.id.txt_week);
		selectedProjectView = findViewById(R.id.rel_project);
		diaryProjectLayout = (PredicateLayout) findViewById(R.id.preLayout_project);
		txtHospital = (TextView) findViewById(R.id.txt_hospital);
		etxtDoctor = (EditText) findViewById(R.id.etxt_doctor);
		etxtPrice = (EditText) findViewById(R.id.etxt_price);
		btnModifyDate = (Button) findViewById(R.id.btn_modify_date);
		btnSave = (Button) findViewById(R.id.btn_save);
		
		// imageList feeds the grid adapter and photoList feeds the upload; each add or remove
		// below touches both at the same index so the two stay parallel.
		imageList = new ArrayList<BitmapOrId>();
		photoList = new ArrayList<PhotoItem>();
		GridView gridView = (GridView) findViewById(R.id.image_grid);
		adapter = new AddImageGridAdapter(this, imageList, 1);
		adapter.setMaxPicCount(MAX_PIC_COUNT);
		gridView.setAdapter(adapter);
		
		setListener();
	}
	
	public void onAddClick(View v) {
		// Only a view whose tag equals the current image count opens the photo chooser; taps on
		// tiles that already hold an image do nothing here.
		if ((Integer) v.getTag() == imageList.size()) {
			showSelectIcon();
		}
	}
	
	public void onDelClick(View v) {
		// Removes the same index from both lists so a thumbnail and its upload source leave
		// together.
		photoList.remove(((Integer) v.getTag()).intValue());
		imageList.remove(((Integer) v.getTag()).intValue());
        adapter.notifyDataSetChanged();
	}
	
	private void setListener() {
		viewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txtHospital.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHospitalDialog();
			}
		});
		
		selectedProjectView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProjectDialog();
			}
		});
		
		btnModifyDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePopup();
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					showDialog(null);
					// Clearing the URL list before each attempt keeps URLs from an earlier, partly
					// failed save from being counted or sent again.
					imgUrlList.clear();
					new Thread(new UploadThread()).start();
				}
			}
		});
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initDate() {
		// Shows today as month and day with the weekday, while strDate keeps the full yyyy-MM-dd
		// form that is sent as the operation date unless the date popup changes it.
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		txtDate.setText(str);
		int week = DisplayUtil.getDayOfWeek(curDate);
		txtWeek.setText(getStrWeek(week));
		
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
		strDate = formatter2.format(curDate);
	}
	
	private String getStrWeek(int week) {
		// Maps Calendar's SUNDAY..SATURDAY constants to weekday labels; any other value yields an
		// empty string.
		String strWeek = "";
		switch (week) {
		case Calendar.SUNDAY:
			strWeek = "星期天";
			break;
		case Calendar.MONDAY:
			strWeek = "星期一";
			break;
		case Calendar.TUESDAY:
			strWeek = "星期二";
			break;
		case Calendar.WEDNESDAY:
			strWeek = "星期三";
			break;
		case Calendar.THURSDAY:
			strWeek = "星期四";
			break;
		case Calendar.FRIDAY:
			strWeek = "星期五";
			break;
		case Calendar.SATURDAY:
			strWeek = "星期六";
			break;
		}
		return strWeek;
	}
	
	private void showHospitalDialog() {
		// The dialog is created once with the hospital id and name current at that moment; later
		// calls reuse the same instance.
		if (hospitalDialog == null) {
			hospitalDialog = new SelectHospitalDialog(CreateDiaryBookActivity.this, hospitalId, hospitalName);
		}
		hospitalDialog.showDialog();
	}
	
	private void showProjectDialog() {
		if (selectProjectDialog == null) {
			// Hands over selectedProjectList itself, not a copy, so checkInput and
			// getDiaryBookParams read the same list object the dialog receives.
			selectProjectDialog = new SelectProjectDialog(CreateDiaryBookActivity.this, selectedProjectList);
		}
		selectProjectDialog.showDialog();
	}
	
	public void setHospitalName(String hospitalName, String hospitalId) {
		// Stores the name and id sent by getDiaryBookParams; the name is also shown in
		// txtHospital, whose text is what gets posted as hospital_name.
		this.hospitalName = hospitalName;
		this.hospitalId = hospitalId;
		txtHospital.setText(hospitalName);
	}
	
	//显示选择照片方式的对话框
    private void showSelectIcon() {
    	SelectIconDialog dialog = new SelectIconDialog(this);
    	dialog.show();
    	
    	Button take = (Button) dialog.findViewById(R.id.dialog_take_photo);
    	Button select = (Button) dialog.findViewById(R.id.dialog_select_phtot);
    	take.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Creates the photo directory before building the file, so the camera has
				// somewhere to write its output.
				PHOTO_DIR.mkdirs();
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
				Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});
    	select.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(CreateDiaryBookActivity.this, Activity_album.class);
				// Passes the full MAX_PIC_COUNT to the album; onActivityResult caps the total when
				// the selection comes back.
				intent.putExtra("maxPicCount", MAX_PIC_COUNT);
				startActivityForResult(intent, SELECT_IMAGE);
			}
		});
    	Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
    	cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
    }
  
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
  
		// uri is the camera output location; restoring it lets the TAKE_PHOTO result find the file
		// if the activity was recreated while the camera was open.
		uri = savedInstanceState.getParcelable("uri");
	}
  
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("uri", uri);
		super.onSaveInstanceState(outState);
	}
  
	/**
	 * 使用随机 UUID 拼接一个唯一的文件名
	 */
	public String getPhotoFileName() {
		// A random UUID gives each captured photo its own file name, so earlier captures in
		// PHOTO_DIR are not overwritten.
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}
  
	/**
	 * 从相机获取图片
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// Static side effect: this sets the shared static uri that onActivityResult reads for
		// TAKE_PHOTO, so the intent and the result handler must use the same field.
		uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving both lists unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_IMAGE:
				ArrayList<PhotoItem> tempFiles = new ArrayList<PhotoItem>();
				if (data != null) {
					tempFiles = data.getParcelableArrayListExtra("fileNames");
					if (tempFiles != null) {
						// Appends each returned photo to both lists and stops once photoList
						// reaches MAX_PIC_COUNT; for example, with one photo already held and four
						// returned, two are added and the rest dropped.
						for (int i = 0; i < tempFiles.size(); i++) {
							imageList.add(new BitmapOrId(tempFiles.get(i).getPhotoID(), tempFiles.get(i).getPhotoPath(), null));
							photoList.add(tempFiles.get(i));
							if (photoList.size() == MAX_PIC_COUNT) {
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case TAKE_PHOTO:
				// The PhotoItem carries only the file path; the thumbnail is a compressed bitmap
				// rotated by the angle PictureManageUtil reads from the file, stored with id 0L
				// and no path.
				PhotoItem item = new PhotoItem();
				item.setPhotoPath(uri.getPath());
				photoList.add(item);
				
				Bitmap bit = PictureManageUtil.getCompressBm(uri.getPath());
				int rotate = PictureManageUtil.getCameraPhotoOrientation(uri.getPath());
				bit = PictureManageUtil.rotateBitmap(bit, rotate);
				imageList.add(new BitmapOrId(0L, null, bit));
				adapter.notifyDataSetChanged();
				
				break;
			}
		}
		
	}
	
	/**
	 * Runs off the main thread. A failed or empty upload is skipped, so imgUrlList can be shorter
	 * than photoList, and complete() then submits nothing. The message is always sent, so complete()
	 * runs on the main thread even when every upload fails.
	 */
	class UploadThread implements Runnable {
		@Override
		public void run() {
			
			for (PhotoItem photo : photoList) {
				File file = new File(photo.getPhotoPath());
				try {
					// The server response is parsed as JSON and its "data" field taken as the
					// image URL; a response that is not JSON throws and is caught below, so that
					// photo simply gets no URL.
					String imgUrl = new JSONObject(UploadPic.uploadFile(file,
							Urls.HOST + "/index.php?m=appapi&c=index&a=uploadSingleImage")).optString("data");
					if (imgUrl != null && !imgUrl.equals("")) {
						imgUrlList.add(imgUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			handler.sendEmptyMessage(0);
		}
	}	
	
	private void showDatePopup() {
		if (datePopup == null) {
			initDatePopup();
		}
		// Focusable lets the popup's wheels and buttons take input, and the parent window is
		// dimmed to alpha 0.5 until the sure or cancel button restores it to 1.0.
		datePopup.setFocusable(true);
		datePopup.update();
		datePopup.showAtLocation((View) findViewById(R.id.parent_layout), Gravity.BOTTOM, 0, 0);
		DisplayUtil.setParentAlpha(this, 0.5f);
    }
	
	private void initDatePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.date_selector, null);
		// The popup and its wheels are built once on first show and reused afterwards, keeping the
		// last chosen positions.
		datePopup = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		datePopup.setAnimationStyle(R.style.popup_window);
		
		// year
		WheelView.TEXT_SIZE = (getWindowManager().getDefaultDisplay().getHeight() * 16) / 480;
		final Calendar calendar = Calendar.getInstance();
		
		final int curYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based
		final int curMonth = calendar.get(Calendar.MONTH);
		final int curDay = calendar.get(Calendar.DAY_OF_MONTH);
    	
		yearWheel = (WheelView) view.findViewById(R.id.year);
		// The year wheel runs from 2000 up to the current year, so item index k stands for year
		// 2000 + k; setCurrentItem(curYear - 2000) below relies on this mapping.
		yearWheel.setAdapter(new NumericWheelAdapter(2000, curYear));
		yearWheel.setLabel("年");
		yearWheel.setCyclic(true);
		// Both the year and month wheels get mHandler, whose what 1001 branch rebuilds the day
		// wheel's range.
		yearWheel.setHandler(mHandler);
		
		// month
		monthWheel = (WheelView) view.findViewById(R.id.month);
		// Month items are 1..12 while curMonth is zero-based, so item index equals Calendar.MONTH
		// and setCurrentItem(curMonth) selects the current month directly.
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel("月");
		monthWheel.setCyclic(true);
		monthWheel.setHandler(mHandler);
		
		// day
		dayWheel = (WheelView) view.findViewById(R.id.day);
		dayWheel.setLabel("日");
		dayWheel.setCyclic(true);
    	// The initial day range comes from the current month; a month that is neither 30- nor
    	// 31-day takes 29 days when the year wheel's current value is divisible by 4, otherwise
    	// 28.
    	if (is30day(curMonth + 1)) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else if (is31day(curMonth + 1)) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())) % 4 == 0) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
		} else {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
    	yearWheel.setCurrentItem(curYear - 2000);
    	monthWheel.setCurrentItem(curMonth);
    	dayWheel.setCurrentItem(curDay - 1);
    	
    	Button btnSure = (Button) view.findViewById(R.id.btn_sure);
    	Button btnCancle = (Button) view.findViewById(R.id.btn_cancel);
    	
    	btnSure.setOnClickListener(new OnClickListener(){
    		public void onClick(View v){
    			
    			// Rejects only dates later than today within the current year: a later month, or
    			// the same month with a later day. For example, with today at month index 5 and
    			// day 10, picking month index 5 and day index 10 gives day 11 > 10 and is refused.
    			if (yearWheel.getCurrentItem() + 2000 == curYear && monthWheel.getCurrentItem() > curMonth
    					|| yearWheel.getCurrentItem() + 2000 == curYear && monthWheel.getCurrentItem() == curMonth
    					&& dayWheel.getCurrentItem() + 1 > curDay) {
    				DisplayUtil.showToast(CreateDiaryBookActivity.this, "不能大于当前日期");
    			} else {
    				// Builds strDate as (2000 + year index)-(month index + 1)-(day index + 1),
    				// zero-padded, so month index 2 and day index 4 become "-03-05"; txtWeek is
    				// then recomputed from that string.
    				strDate = (yearWheel.getCurrentItem() + 2000) + "-" + String.format("%02d", monthWheel.getCurrentItem() + 1)
    						+ "-" + String.format("%02d", dayWheel.getCurrentItem() + 1) ;
    				
    				txtDate.setText(String.format("%02d", monthWheel.getCurrentItem() + 1) + "月" + String.format("%02d", dayWheel.getCurrentItem() + 1) + "日");
    				
    				int week = DisplayUtil.getDayOfWeek(DisplayUtil.strToDate(strDate, "yyyy-MM-dd"));
					txtWeek.setText(getStrWeek(week));
    				
    				datePopup.dismiss();
        			datePopup.setFocusable(false);
        			DisplayUtil.setParentAlpha(CreateDiaryBookActivity.this, 1.0f);
    			}
    		}
    	});
    	
    	btnCancle.setOnClickListener(new OnClickListener(){
    		public void onClick(View v){
    			datePopup.dismiss();
    			datePopup.setFocusable(false);
    			DisplayUtil.setParentAlpha(CreateDiaryBookActivity.this, 1.0f);
    		}
    	});
    	
		
	}
	
	private static boolean is30day(int mon) {
		// Takes a 1-based month number, as do is31day and both callers after they add 1 or read
		// the wheel's label value.
		return mon == 4 || mon == 6 || mon == 9 || mon == 11;
	}
	
	private static boolean is31day(int mon) {
		return mon == 1 || mon == 3 || mon == 5 || mon == 7 || mon == 8 || mon == 10 || mon == 12;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
        // On what 1001 the day range follows the selected month: 31 or 30 days by month, and for
        // the remaining month 29 days when the selected year is divisible by 4, otherwise 28.
        // Other message codes are ignored.
        public static final int changeFlag = 1001;
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case changeFlag:
            	if (is31day(Integer.parseInt(monthWheel.getAdapter().getItem(monthWheel.getCurrentItem())))) {
    				dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
    			} else if (is30day(Integer.parseInt(monthWheel.getAdapter().getItem(monthWheel.getCurrentItem())))) {
    				dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
    			} else {
    				if (Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())) % 4 == 0) {
    					dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
    				} else {
    					dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
    				}
    			}
                break;
            default:
                break;
            }
        }
    };
	
	private void showDialog(String msg) {
        // The dialog and its message are set only when first created; later calls just show the
        // existing dialog again.
        if (progressDialog == null) {
        	progressDialog = MyProgressDialog.createDialog(this);
        	progressDialog.setCanceledOnTouchOutside(false);
        	progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }
	
	private boolean checkInput() {
		boolean isValid = false;
		// Projects are checked before photos, so when both are missing only the project prompt
		// appears.
		if (selectedProjectList.size() == 0) {
			DisplayUtil.showToast(this, "请选择项目");
		} else if (photoList.size() == 0){
			DisplayUtil.showToast(this, "请添加术前照片");
		} else {
			isValid = true;
		}
		
		return isValid;
	}
	
	private AsyncNetRequest asyncRequest;
	private List<NameValuePair> getDiaryBookParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));
		params.add(new BasicNameValuePair("info[hospital_name]", txtHospital.getText().toString()));
		// hospitalId stays null until setHospitalName is called.
		params.add(new BasicNameValuePair("info[hospital_id]", hospitalId));
		params.add(new BasicNameValuePair("info[doctor_name]", etxtDoctor.getText().toString()));
		params.add(new BasicNameValuePair("info[price]", etxtPrice.getText().toString()));
		params.add(new BasicNameValuePair("info[operation_date]", strDate));
		// Sends one select_item[] entry per selected project and one pictures[] entry per uploaded
		// URL, in upload order.
		for (Project project : selectedProjectList) {
			params.add(new BasicNameValuePair("select_item[]", project.getId()));
		}
		for (String imgUrl : imgUrlList) {
			params.add(new BasicNameValuePair("pictures[]", imgUrl));
		}
		return params;
	}
	
	private void complete() {
		// Runs on the main thread after UploadThread finishes; every branch except the successful
		// POST dismisses the progress dialog right away.
		if (photoList.size() == 0) {
			progressDialog.dismiss();
			DisplayUtil.showToast(this, "请添加术前照片");
		} else if (imgUrlList.size() < photoList.size()) {
			progressDialog.dismiss();
			DisplayUtil.showToast(this, "上传照片失败, 请重试");
		} else {
			asyncRequest.setSubmitType("POST");
			asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=createPostGroup",
					getDiaryBookParams(), new ResponseCallback() {
				String result;
				
				@Override
				public void handleResult(String result) {
					// The raw response is kept on the callback object so refreshView can read it.
					this.result = result;
				}
				
				@Override
				public void requestFail() {
					progressDialog.dismiss();
				}
				
				@Override
				public void refreshView() {
					progressDialog.dismiss();
					// Status 0 means success: this screen finishes and the diary book list opens;
					// status 99 asks the user to log in; any other status shows the server's error
					// message.
					if (CreateData.getStatus(result) == 0) {
						DisplayUtil.showToast(CreateDiaryBookActivity.this, "创建成功");
						finish();
						Intent intent = new Intent(CreateDiaryBookActivity.this, DiaryBookListActivity.class);
						startActivity(intent);
					} else if (CreateData.getStatus(result) == 99) {
						DisplayUtil.showToast(CreateDiaryBookActivity.this, "请先登录");
					} else {
						DisplayUtil.showToast(CreateDiaryBookActivity.this, CreateData.getErrorMsg(result));
					}
				}
			});
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			complete();
		}
	};
	
	SelectHospitalDialog hospitalDialog;
	SelectProjectDialog selectProjectDialog;
	private MyProgressDialog progressDialog;
	
	PredicateLayout diaryProjectLayout;
	LinearLayout projectGradeLayout;
	
	View viewBack;
	TextView txtDate;
	TextView txtWeek;
	View selectedProjectView;
	PredicateLayout selectedProjectLayout;
	PredicateLayout projectLayout;
	TextView txtHospital;
	EditText etxtDoctor;
	EditText etxtPrice;
	
	Button btnModifyDate;
	Button btnSave;
	
	ImageView imgPhoto1;
	ImageView imgPhoto2;
	ImageView imgPhoto3;
	TextView txtAllProject;
	
	MyApp myApp;
	
	/**
	 * Caps the photos per diary book; the grid adapter, the album request and onActivityResult all
	 * use it.
	 */
	private final int MAX_PIC_COUNT = 3;
	/**
	 * SELECT_IMAGE and TAKE_PHOTO are request codes that onActivityResult switches on to tell
	 * album results from camera results.
	 */
	private final int SELECT_IMAGE = 1;
	private final int TAKE_PHOTO = 2;
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
	private AddImageGridAdapter adapter;
	private File mCurrentPhotoFile;
	/**
	 * Static so that the static getTakePickIntent can set it; it is also saved and restored across
	 * activity recreation.
	 */
	private static Uri uri;
	private ArrayList<BitmapOrId> imageList;
	private ArrayList<PhotoItem> photoList;
	
	PopupWindow datePopup;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	
	List<Project> selectedProjectList = new ArrayList<Project>();
	
	String hospitalName;
	String hospitalId;
	String strDate;
	
	/**
	 * Filled by UploadThread and read by complete() and getDiaryBookParams once the upload message
	 * arrives.
	 */
	List<String> imgUrlList = new ArrayList<String>();
}
