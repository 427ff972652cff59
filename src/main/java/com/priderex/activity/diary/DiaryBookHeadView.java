/*
 * Builds the list header for a diary book, fills it from the book-detail request and tells its
 * owner the book's operation time. initView inflates the layout, wires the buttons and starts
 * loadData, which shows a progress dialog until the response arrives. On success render fills the
 * texts and images and the CallBack receives the time, which is what lets the activity begin
 * loading posts. The parsed Diary stays in a field that the message button and photo clicks read
 * later.
 */
package com.priderex.activity.diary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.ShowImageActivity;
import com.priderex.activity.hospital.HospitalMainActivity;
import com.priderex.activity.member.ChatActivity;
import com.priderex.activity.member.LoginActivity;
import com.priderex.activity.member.diary.publish.diary.CreateDiaryActivity;
import com.priderex.core.CreateData;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.Diary;
import com.priderex.view.MyProgressDialog;

public class DiaryBookHeadView {
	private LayoutInflater inflater;
	private DiaryBookDetailActivity context; // 上下文
	
	private View parentView;
	private TextView txtAuthor;
	private ImageView imgPhoto;
	private TextView txtTitle;
	private TextView txtProject;
	private TextView txtDate;
	private TextView txtHospital;
	private TextView txtDoctor;
	private TextView txtPrice;
	private View viewHospitalAuth;
	private LinearLayout linBeforePhoto;
	private View sendMsgView;
	private View hospitalView;
	
	/**
	 * Side length in pixels of the before photos and of the thumbnails asked of the server, a
	 * fifth of the screen width.
	 */
	private int imageSize;
    private View viewAddDiary;
	
	private AsyncNetRequest asyncRequest;
	
	private boolean isAdd;  //是否有添加按钮

	public DiaryBookHeadView(DiaryBookDetailActivity context,String diaryId,boolean isAdd) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.diaryBookId = diaryId;
		this.isAdd = isAdd;
		imageSize = Global.screenWidth / 5;
	}
	@SuppressLint("InflateParams")
	public View initView(CallBack callback){
		parentView = inflater.inflate(R.layout.diary_book_detail_desc, null);
		txtAuthor = (TextView)parentView.findViewById(R.id.txt_author);
		imgPhoto = (ImageView)parentView.findViewById(R.id.img_author);
		txtTitle = (TextView)parentView.findViewById(R.id.txt_title);
		txtProject = (TextView)parentView.findViewById(R.id.txt_project);
		txtDate = (TextView)parentView.findViewById(R.id.txt_date);
		txtHospital = (TextView)parentView.findViewById(R.id.txt_hospital);
		txtDoctor = (TextView)parentView.findViewById(R.id.txt_doctor);
		txtPrice = (TextView)parentView.findViewById(R.id.txt_price);
		linBeforePhoto = (LinearLayout)parentView.findViewById(R.id.lin_img);
		viewHospitalAuth = parentView.findViewById(R.id.img_auth_status);
		
		sendMsgView = parentView.findViewById(R.id.btn_msg);
		// Kept disabled until render runs, because its click handler reads the diary field, which
		// is null until the detail response has been parsed.
		sendMsgView.setEnabled(false);
		hospitalView = parentView.findViewById(R.id.rel_user);
		
		viewAddDiary = parentView.findViewById(R.id.rel_add);
		// Made visible here only when isAdd is true; otherwise its visibility comes from the
		// layout.
		if(isAdd)viewAddDiary.setVisibility(View.VISIBLE);
		
		setListener();
		
		loadData(callback);
		
		return parentView;
	}
	
	private void setListener() {
		viewAddDiary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CreateDiaryActivity.class);
				intent.putExtra("id", diaryBookId);
				// Request code 2 brings the result back to
				// DiaryBookDetailActivity.onActivityResult, which reloads the post list from page
				// 1.
				context.startActivityForResult(intent, 2);
			}
		});
		
		sendMsgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin()){
					Intent intent=new Intent(context,ChatActivity.class);
					intent.putExtra("id", diary.getUserId());
					intent.putExtra("icon", diary.getPhotoUrl());
					intent.putExtra("name", diary.getUserName());
					context.startActivity(intent);
				}
			}
		});
	}
	/**
	 * 判断用户是否登录
	 * @return
	 */
	private boolean isLogin(){
		boolean bLogin=true;
		if(Global.getUser()==null){
			Intent intent=new Intent(context,LoginActivity.class);
			context.startActivity(intent);
			bLogin=false;
		}
		return bLogin;
	}
	
	private MyProgressDialog progressDialog;
	
	/**
	 * The dialog is created once and reused, and its message is set only at creation, so a later
	 * call with another msg still shows the first one.
	 */
	private void showLoadDialog(String msg){
		if(progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	String diaryBookId;
	Diary diary;
	/**
	 * The callback runs only when the response parsed into a non-null Diary, so after a failure or
	 * empty result the activity never requests posts; both outcomes dismiss the dialog.
	 */
	public void loadData(final CallBack callBack){
		showLoadDialog(null);
		asyncRequest = new AsyncNetRequest(context);
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getDetailGroup&width="+imageSize+ "&height=" + imageSize + "&gid=" +diaryBookId ;
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			@Override
			public void handleResult(String result) {
				diary = CreateData.getDiaryBookDesc(result);
			}
			
			@Override
			public void requestFail() {
				progressDialog.dismiss();
			}
			
			@Override
			public void refreshView() {
				progressDialog.dismiss();
				if(diary!=null){
					render();
					//将String类型时间转换为long类型
					long second = DisplayUtil.getTimeBySeconds(diary.getOperatoinDate(),"yyyy-MM-dd");
					// The date, parsed in yyyy-MM-dd form, is divided by 1000 before being passed
					// on; a value of 1500000000000 would arrive as 1500000000.
					callBack.setOperationTime(second/1000);
					
				}
				
			}
		});
	}
	private void render() {
		sendMsgView.setEnabled(true);
		// Only type 1 books show the hospital badge; identified state 1 picks the verified badge
		// and makes the hospital row open HospitalMainActivity, while any other state shows the
		// unverified badge with no click.
		if(diary.getType() == 1){
			if(diary.getIdentifiedState() == 1) {
				viewHospitalAuth.setVisibility(View.VISIBLE);
				viewHospitalAuth.setBackgroundResource(R.drawable.hospital_auth_status);
				hospitalView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,HospitalMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id", diary.getHospitalId());
						context.startActivity(intent);
					}
				});
			}
			else {
				viewHospitalAuth.setVisibility(View.VISIBLE);
				viewHospitalAuth.setBackgroundResource(R.drawable.hospital_auth_status_no);
			}
		}
		txtAuthor.setText(diary.getUserName());
		txtTitle.setText(diary.getTitle());
		txtProject.setText(diary.getProjectName());
		txtDate.setText(diary.getOperatoinDate());
		txtHospital.setText(diary.getHospitalName());
		txtDoctor.setText(diary.getDoctor());
		txtPrice.setText(diary.getPrice());
		
		Global.imgLoader.loadDrawable(diary.getPhotoUrl(), imgPhoto , Global.icon_nophoto);
		// At most three before photos are added, so five URLs give three images.
		for(int i = 0;i < diary.getBeforePhotoUrls().size() && i < 3;i++) {
			linBeforePhoto.addView(getImgView(diary.getBeforePhotoUrls().get(i)));
		}
	}
	/**
	 * 获取图片
	 * @param url
	 * @return
	 */
	private ImageView getImgView(final String url) {
		ImageView img = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
		// Layout sizes are pixels, so each image is imageSize square with a 10-pixel gap on its
		// right.
		params.rightMargin = 10;
		img.setLayoutParams(params);
		Global.imgLoader.loadDrawable(url, img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShowImageActivity.class);
				// The viewer gets the full before-photo list, including any beyond the three
				// shown, together with the tapped URL.
				intent.putStringArrayListExtra("list", diary.getBeforePhotoUrls());
				intent.putExtra("image", url);
				context.startActivity(intent);
			}
		});
		return img;
	}
	public interface CallBack{
		void setOperationTime(long second);
	}
}
