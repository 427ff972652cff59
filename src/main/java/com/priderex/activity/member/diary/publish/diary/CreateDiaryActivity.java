/*
 * Composes either a diary entry or a post, chosen by the integer extra "type" (0 or 1), with a
 * title, content, a visibility choice, up to nine photos and, for diaries, four recovery scores.
 * Saving checks the text and shows a progress dialog. If photos were chosen, it first uploads them
 * one by one on a background thread, and that thread's handler message brings control back to
 * complete(). complete() posts the form built by getDiaryParams(), which appends each uploaded
 * image URL to the content as an img tag. imageList (grid thumbnails) and photoList (files to
 * upload) are kept index-aligned, so one grid position names the same photo in both.
 */
package com.priderex.activity.member.diary.publish.diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.member.diary.publish.diarybook.Activity_album;
import com.priderex.activity.member.diary.publish.diarybook.SelectIconDialog;
import com.priderex.adapter.AddImageGridAdapter;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.PictureManageUtil;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.core.net.UploadPic;
import com.priderex.model.BitmapOrId;
import com.priderex.model.PhotoItem;
import com.priderex.view.MyProgressDialog;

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

public class CreateDiaryActivity extends Activity {

	
	View viewBack,viewSave;
	TextView txtDate,txtWeek;
	ImageView imgDiaryType,imgRecoveryIndex;
	PopupWindow diaryTypePopup;
	EditText etxtTitle,etxtContent;
	
	int showStatus=1;//1：公开；2：私有，3：匿名
	
	/**
	 * Recovery scores are sent only for diaries. These defaults match the values the first
	 * recovery dialog opens with, and saveRecoveryIndex overwrites them.
	 */
	int satisfied=5,swelling=1,pain=1,scar=1;
	/**
	 * strDate is filled by initDate in yyyy-MM-dd form and sent as the post date. diaryBookId
	 * comes from the "id" extra and is sent only for diaries.
	 */
	String strDate,diaryBookId;
	
	RecoveryIndexDialog recoveryDialog;
	
	private SharedPreferences sp;
	
	private MyProgressDialog progressDialog;

    private int type; // 0,日记;1,帖子
	
	private AsyncNetRequest asyncRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_diary);
        // A missing extra defaults to 0, so the screen acts as a diary editor unless told
        // otherwise.
        type = getIntent().getIntExtra("type", 0);

		asyncRequest=new AsyncNetRequest(this);
		
		diaryBookId=getIntent().getStringExtra("id");
		
		// The "isShowProtocol" flag in this preferences file decides in initView whether the
		// agreement dialog appears.
		sp=getSharedPreferences("priderex",MODE_PRIVATE);
		// initView must run first because initDate writes into txtDate and txtWeek, which are
		// looked up there.
		initView();
		initDate();
		
	}
	
	private void initView()
	{
		viewBack=findViewById(R.id.img_back);
		viewSave=findViewById(R.id.txt_save);
		txtDate=(TextView) findViewById(R.id.txt_date);
		txtWeek=(TextView) findViewById(R.id.txt_week);
		imgDiaryType=(ImageView) findViewById(R.id.img_type);
		imgRecoveryIndex=(ImageView) findViewById(R.id.img_recovery);
		etxtTitle=(EditText) findViewById(R.id.etxt_title);
		etxtContent=(EditText) findViewById(R.id.etxt_content);

        // Post mode changes the heading and hides the recovery-index button, since the scores are
        // only sent for diaries.
        if(type == 1)
        {
            TextView titleTxt = (TextView)findViewById(R.id.txt_title);
            titleTxt.setText("发布帖子");
            imgRecoveryIndex.setVisibility(View.INVISIBLE);
        }
		
		// Created before the branch below because either path may show it, and onDestroy cancels
		// its timer.
		recoveryDialog=new RecoveryIndexDialog(this);

		
		// When the flag is unset, the agreement dialog appears and opens the recovery dialog
		// itself after the user agrees. Once set, diaries open the recovery dialog directly with
		// the defaults.
		if(sp.getBoolean("isShowProtocol", false))
		{
            //日记
            if(type == 0)
                recoveryDialog.showDialog(5, 1, 1, 1);
		}
		else
		{
			initProtocolDialog();
		}

		
		// Must run before any click or activity result touches imageList, photoList or adapter.
		initAddPicView();
		setListener();
	}
	
	@SuppressLint("SimpleDateFormat") private void initDate()
	{
		// The header shows month and day from the device clock, and strDate keeps the full year
		// for the request.
		SimpleDateFormat   formatter   =   new SimpleDateFormat   ("MM月dd日");     
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		String   str   =   formatter.format(curDate);
		txtDate.setText(str); 
		// The result is matched against the Calendar weekday constants in getStrWeek.
		int week=DisplayUtil.getDayOfWeek(curDate);
		txtWeek.setText(getStrWeek(week));
		SimpleDateFormat   formatter2   =   new SimpleDateFormat   ("yyyy-MM-dd");
		strDate=formatter2.format(curDate);
	}
	
	private String getStrWeek(int week)
	{
		// Any value outside SUNDAY..SATURDAY yields an empty label.
		String strWeek="";
		switch(week)
		{
			case Calendar.SUNDAY:strWeek="星期天";break;
			case Calendar.MONDAY:strWeek="星期一";break;
			case Calendar.TUESDAY:strWeek="星期二";break;
			case Calendar.WEDNESDAY:strWeek="星期三";break;
			case Calendar.THURSDAY:strWeek="星期四";break;
			case Calendar.FRIDAY:strWeek="星期五";break;
			case Calendar.SATURDAY:strWeek="星期六";break;
		}
		return strWeek;
	}
	
	private void setListener()
	{
		viewBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Back reports a cancel to the caller and sends nothing.
				setResult(Activity.RESULT_CANCELED);
				finish();
				
			}
		});
		viewSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		imgDiaryType.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDiaryTypePopup();
			}
		});
		imgRecoveryIndex.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				recoveryDialog.showDialog(satisfied, swelling, pain, scar);
			}
		});
	}
	
	/**
	 * Stores the scores that getDiaryParams sends and that the next tap on the recovery button
	 * reopens the dialog with.
	 */
	public void saveRecoveryIndex(int satisfied,int swelling,int pain,int scar)
	{
		this.satisfied=satisfied;
		this.swelling=swelling;
		this.pain=pain;
		this.scar=scar;
	}
	
	private void showDiaryTypePopup()
	{
		// The popup is built once on first use and reused afterwards, so showStatus and the icon
		// persist between openings.
		if(diaryTypePopup==null)
		{
			initDiaryTypePopup();
		}
        diaryTypePopup.setFocusable(true);
        diaryTypePopup.update();
        diaryTypePopup.showAsDropDown(findViewById(R.id.img_type));
		// Dims the activity to half opacity; the choice handler restores it to 1.0.
		DisplayUtil.setParentAlpha(this, 0.5f);
	}
	
	private void initDiaryTypePopup()
	{
		View view = LayoutInflater.from(this).inflate(
				R.layout.create_diary_type_popup, null);
		diaryTypePopup = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radio_group);
		// Every child of the radio group gets the same listener. Any id other than the public or
		// anonymous button maps to private (2).
		for(int i=0;i<radioGroup.getChildCount();i++)
		{
			radioGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(v.getId()==R.id.rbtn_public)
					{
						showStatus=1;
						imgDiaryType.setImageResource(R.drawable.diary_public_icn);
					}
					else if(v.getId()==R.id.rbtn_anonymity)
					{
						showStatus=3;
						imgDiaryType.setImageResource(R.drawable.diary_anonymity_icn);
					}
					else
					{
						showStatus=2;
						imgDiaryType.setImageResource(R.drawable.diary_private_icn);
					}
					diaryTypePopup.dismiss();
					DisplayUtil.setParentAlpha(CreateDiaryActivity.this, 1.0f);
				}
			});
		}
	}
	
	private void initProtocolDialog()
	{
		// The flag is written before the dialog shows, so the agreement appears only once even if
		// the user dismisses it without tapping the button.
		sp.edit().putBoolean("isShowProtocol", true).commit();
		View view = getLayoutInflater().inflate(R.layout.create_diary_protocol_dialog, null);
		 // Dialog width is the screen width minus 15dp converted to pixels.
		 final int widht=((MyApp)getApplication()).screenWidth-DisplayUtil.dip2px(this, 15);
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widht,
				 LinearLayout.LayoutParams.WRAP_CONTENT);
		 final Dialog dialog=new Dialog(this);
		 // A transparent window background lets only the inflated layout's own shape show.
		 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		 dialog.setCanceledOnTouchOutside(true);
		 dialog.setCancelable(true);
		 Window window=dialog.getWindow();
		 window.setContentView(view,lp);
		 Button btnAgreen=(Button) window.findViewById(R.id.btn_ok);
		 btnAgreen.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DisplayUtil.setParentAlpha(CreateDiaryActivity.this, 1.0f);

                //日记
                if(type == 0)
				    recoveryDialog.showDialog(5, 1, 1, 1);
			}
		});
		 dialog.show();
	}
	
	private void save()
	{
		if(checkInput())
		{
			// The progress dialog stays up until requestFail, refreshView or the upload handler
			// dismisses it.
			showDialog(null);
			// Cleared so that URLs from an earlier failed attempt are not appended twice on retry.
			imgUrlList.clear();
			if(photoList.size()>0)
			{
				// Network uploads run off the main thread; UploadThread ends by messaging handler,
				// which calls complete().
				new Thread(new UploadThread()).start();			
			}
			else
			{
				complete();
			}
		}
	}
	

	/**
	 * The title is checked first, so when both fields are empty only the title toast shows.
	 * Whitespace-only text counts as empty.
	 */
	private boolean checkInput() {
		boolean isValid = false;
		if (etxtTitle.getText().toString().trim().equals("")) {
			DisplayUtil.showToast(this, "请输入标题");
		}  
		else if (etxtContent.getText().toString().trim().equals("")) {
			DisplayUtil.showToast(this, "请输入内容");
		} 
		else {
			isValid = true;
		}
		return isValid;
	}
	
	private void complete()
	{
		asyncRequest.setSubmitType("POST");
		asyncRequest.sendRequest(Urls.HOST + "/index.php?m=appapi&c=index&a=createPost", getDiaryParams(), new AsyncNetRequest.ResponseCallback()
        {	
        	// handleResult only stores the body, and refreshView reads it later, so refreshView
        	// relies on handleResult having run first.
        	private String result;
			@Override
			public void handleResult(String result) {
				this.result=result;
			}

			@Override
			public void requestFail() {
				progressDialog.dismiss();
			}

			@Override
			public void refreshView() {
				progressDialog.dismiss();
				// Status 0 returns RESULT_OK to the caller and closes. Status 99 shows a login
				// prompt and stays open. Any other status shows the server's error message, and
				// the user can tap save again.
				if(CreateData.getStatus(result)==0)
				{
					DisplayUtil.showToast(CreateDiaryActivity.this, "创建成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
				else if(CreateData.getStatus(result)==99)
				{
					DisplayUtil.showToast(CreateDiaryActivity.this, "请先登录");
				}
				else
				{
					DisplayUtil.showToast(CreateDiaryActivity.this, CreateData.getErrorMsg(result));
				}
			}
        });
	}

    /**
     * 创建帖子
     */
	private List<NameValuePair> getDiaryParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The sign of the current user identifies the author to the server.
		params.add(new BasicNameValuePair("sign", Global.getUser().getSign()));

        // type goes out unchanged as post_type, 0 for diary and 1 for post.
        params.add(new BasicNameValuePair("info[post_type]", type + ""));

		params.add(new BasicNameValuePair("info[title]", etxtTitle.getText().toString()));
		params.add(new BasicNameValuePair("info[show_status]", showStatus + ""));
		params.add(new BasicNameValuePair("info[post_date]", strDate));

        // Only diaries carry the diary book id and the four recovery scores.
        if(type == 0)
        {
            params.add(new BasicNameValuePair("info[comm_gid]", diaryBookId));
            params.add(new BasicNameValuePair("satisfication", satisfied + ""));
            params.add(new BasicNameValuePair("swelling", swelling + ""));
            params.add(new BasicNameValuePair("pain", pain + ""));
            params.add(new BasicNameValuePair("scar", scar + ""));
        }

		// The title and content are sent untrimmed even though validation trims them. Example:
		// content "hi" with uploaded URLs a and b becomes hi<img src="a"><img src="b">.
		String content=etxtContent.getText().toString();
		for(String imgUrl:imgUrlList)
		{
			content=content+"<img src=\""+imgUrl+"\">";
		}
		params.add(new BasicNameValuePair("info[content]", content));
		return params;
	}
	
	private void showDialog(String msg)
	{
		// The dialog is created once, so msg is only applied on the first call; later calls just
		// show the same dialog.
		if(progressDialog==null)
		{
			progressDialog=MyProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	
	///////////////////////////add pic view//////////////////////////
	private AddImageGridAdapter adapter;

	/**
	 * imageList feeds the grid, holding either an id and path or a bitmap, while photoList holds
	 * the paths to upload. Both lists are added to and removed from at the same index.
	 */
	private ArrayList<BitmapOrId> imageList;
	private ArrayList<PhotoItem> photoList;
	
	private File mCurrentPhotoFile;
	private final int MAX_PIC_COUNT = 9;
	private final int SELECT_IMAGE = 1;
	/**
	 * Static, and set by the static getTakePickIntent. It is saved and restored with instance
	 * state so the camera result can still be found if the activity is recreated while the camera
	 * is open.
	 */
	private static Uri uri;
	private final int TAKE_PHOTO = 2;
	/**
	 * Camera captures are written to this directory on external storage.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");

	private void initAddPicView()
	{
		imageList = new ArrayList<BitmapOrId>();
		photoList = new ArrayList<PhotoItem>();
		
		GridView gridView=(GridView) findViewById(R.id.image_grid);
		// The adapter gets imageList itself, so notifyDataSetChanged shows later additions and
		// removals.
		adapter=new AddImageGridAdapter(this, imageList, 2);	
		adapter.setMaxPicCount(MAX_PIC_COUNT);
		gridView.setAdapter(adapter);
	}
	
	public void onAddClick(View v)
	{
		// The tag holds a grid position, and only the slot just after the last image opens the
		// picker. Example: with 3 images, a tap on tag 3 opens it, and tags 0 to 2 do nothing.
		if(((Integer) v.getTag()).intValue()==imageList.size())
		{
			showSelectIcon();
		}
	}
	
	public void onDelClick(View v)
	{
		// The same index is removed from both lists to keep them aligned.
		photoList.remove(((Integer) v.getTag()).intValue());
		imageList.remove(((Integer) v.getTag()).intValue());
		adapter.notifyDataSetChanged();
	}
	
	private void showSelectIcon()
	{
		final SelectIconDialog dialog=new SelectIconDialog(this);
		dialog.show();
		Button take=(Button) dialog.findViewById(R.id.dialog_take_photo);
		Button select=(Button) dialog.findViewById(R.id.dialog_select_phtot);
		take.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The directory is created if absent, and a fresh random file name keeps earlier
				// captures from being overwritten.
				PHOTO_DIR.mkdirs();
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
				Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});
		select.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(CreateDiaryActivity.this, Activity_album.class);
				// The picker is told the limit, and onActivityResult also stops adding at nine.
				intent.putExtra("maxPicCount", MAX_PIC_COUNT);
				startActivityForResult(intent, SELECT_IMAGE);
			}
		});
		Button cancel=(Button) dialog.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		uri = savedInstanceState.getParcelable("uri");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("uri", uri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recoveryDialog is always set in initView, which runs from onCreate.
		recoveryDialog.timer.cancel();
	}

	public String getPhotoFileName() {
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// Side effect: the static uri is what onActivityResult reads for TAKE_PHOTO.
		uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Cancelled or failed results change nothing.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case SELECT_IMAGE:
				ArrayList<PhotoItem> tempFiles = new ArrayList<PhotoItem>();
				if (data != null)
				{
					tempFiles = data.getParcelableArrayListExtra("fileNames");
					if (tempFiles != null)
					{
						for (int i = 0; i < tempFiles.size(); i++)
						{
							imageList.add(new BitmapOrId(tempFiles.get(i).getPhotoID(),tempFiles.get(i).getPhotoPath(),null));
							photoList.add(tempFiles.get(i));
							// The check runs after each add, so the total stops at nine. Example:
							// with 7 photos held and 5 picked, two are added and the rest dropped.
							if (photoList.size() == MAX_PIC_COUNT)
							{
								break;
							}
						}

						adapter.notifyDataSetChanged();
					}
				}

				break;
			case TAKE_PHOTO: 
				PhotoItem item=new PhotoItem();	
				// The camera wrote the full image to the saved uri path; that path is what gets
				// uploaded.
				item.setPhotoPath(uri.getPath());	
				photoList.add(item);
				// The thumbnail is compressed and then rotated by the orientation
				// PictureManageUtil reads from the file, so it displays upright. It is stored as a
				// bitmap entry with no id or path.
				Bitmap bit=PictureManageUtil.getCompressBm(uri.getPath());
				int rotate=PictureManageUtil.getCameraPhotoOrientation(uri.getPath());
				bit=PictureManageUtil.rotateBitmap(bit, rotate);
				imageList.add(new BitmapOrId(0,null,bit));
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}


//	添加帖子接口（publish)：
//	OPTIONS：POST
//	    PARAMS：
//			sign:      string:   用户登陆成功返回的签名
//
//		info[post_type]:(0……日记；1……帖子)
//		info[comm_gid]:  string:   日记社区的gid(根据所选的日记本来定)
//		info[title]:      string:   标题
//		info[content]:   string:   内容
//		info[show_status]:1--- 公开    2---私有   3----匿名
//	    info[post_date]: (XXXX-XX-XX)

	
    List<String> imgUrlList=new ArrayList<String>();
    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() 
    {  
        @Override  
        public void handleMessage(Message msg) 
        {  
        	// A photo whose upload failed or returned empty data leaves fewer URLs than photos, so
        	// nothing is posted. Save can be tapped again, and it clears the URLs and re-uploads
        	// every photo.
        	if(imgUrlList.size()<photoList.size())
        	{
        		progressDialog.dismiss();
        		DisplayUtil.showToast(CreateDiaryActivity.this, "上传照片失败, 请重试");
        	}
        	else
        	{
        		complete();
        	}
        }  
    }; 
    // 在后台线程逐个上传图片，完成后通过 handler 回到主线程提交帖子; 有一张没传上就不提交
    class UploadThread implements Runnable 
    {  
        @Override  
        public void run() 
        {  
        	// Uploads go one at a time. An exception is printed and the loop moves on, so one
        	// failure does not stop the rest.
        	for(PhotoItem photo:photoList)
        	{
        		File file = new File(photo.getPhotoPath());
    			try 
    			{
					// The response is parsed as JSON and its "data" field is taken as the image
					// URL; optString gives an empty string when the field is missing.
					String imgUrl=new JSONObject(UploadPic.uploadFile(file, Urls.HOST + "/index.php?m=appapi&c=index&a=uploadSingleImage")).optString("data");
					if(imgUrl!=null&&!imgUrl.equals(""))
					{
						imgUrlList.add(imgUrl);
					}
				} 
    			catch (Exception e) 
    			{
					e.printStackTrace();
				}
        	}
    		
    		// Sent after every pass regardless of failures; the handler decides between posting
    		// and reporting the error.
    		handler.sendEmptyMessage(0);
        } 
     }

}
