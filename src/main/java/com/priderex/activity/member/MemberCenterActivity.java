/*
 * Shows the signed-in user's profile summary, fetches unread counts for three badges, opens the
 * member sub-screens and handles logout. The name, last login date, score and photo come from the
 * Global user, not the network. One request to the notice count endpoint, identified by the user's
 * sign, drives the badge visibility. Logout removes the push tag that login added, clears the
 * Global user and blanks the stored sign.
 */
package com.priderex.activity.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.activity.member.diary.MyDiaryActivity;
import com.priderex.activity.member.userinfo.HospitalInfoActivity;
import com.priderex.activity.member.userinfo.UserInfoActivity;
import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCenterActivity extends Activity {

	View		viewBack;
	View		viewRelUserInfo;
	ImageView	imgPhoto;
	TextView	txtUserName;
	TextView	txtLastDate;
	TextView	txtBeautyHeart;
	TextView	txtMyDiary;
	TextView	txtMyPost;
	TextView	txtMyAttention;
	TextView	txtMyActivity;
	TextView	txtDynamicNum;
	TextView	txtMsgNum;
	TextView	txtNoticeNum;
	View		viewMyDynamic;
	View		viewMyMsg;
	View		viewSystemNotice;
	View		viewModifyPwd;
	View		viewLogout;
	
	SharedPreferences sp;
	private AsyncNetRequest asyncRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_center);
		sp = getSharedPreferences("priderex", MODE_PRIVATE);
		asyncRequest = new AsyncNetRequest(this);
		// initView must precede initData and loadNotReadMsgNum because both write into the views
		// it looks up. Global.getUser() must be non-null here, because loadNotReadMsgNum calls
		// methods on it directly.
		initView();
		initData();
		loadNotReadMsgNum();
	}
	
	private void initView(){
		viewBack = findViewById(R.id.img_back);
		viewRelUserInfo = findViewById(R.id.rel_user_info);
		imgPhoto = (ImageView)findViewById(R.id.img_photo);
		txtUserName = (TextView)findViewById(R.id.txt_userName);
		txtLastDate = (TextView)findViewById(R.id.txt_lastLoginTime);
		txtBeautyHeart = (TextView)findViewById(R.id.txt_beauty_heart);
		txtMyDiary = (TextView)findViewById(R.id.txt_diary);
		txtMyPost = (TextView)findViewById(R.id.txt_post);
		txtMyAttention = (TextView)findViewById(R.id.txt_attention);
		txtMyActivity = (TextView)findViewById(R.id.txt_activity);
		txtDynamicNum = (TextView)findViewById(R.id.txt_dynamic_count);
		txtMsgNum = (TextView)findViewById(R.id.txt_msg_count);
		txtNoticeNum = (TextView)findViewById(R.id.txt_notice_count);
		viewMyDynamic = findViewById(R.id.rel_my_dynamic);
		viewMyMsg = findViewById(R.id.rel_my_msg);
		viewSystemNotice = findViewById(R.id.rel_system_notice);
		viewModifyPwd = findViewById(R.id.txt_modify_pwd);
		viewLogout = findViewById(R.id.rel_logout);
		setListener();
	}
	
	private void setListener(){
		viewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viewRelUserInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// A user type of 10 opens the personal info screen; every other type opens the
				// hospital info screen.
				if(Global.getUser().getType() == 10){
					intent = new Intent(MemberCenterActivity.this, UserInfoActivity.class);
				}else{
					intent = new Intent(MemberCenterActivity.this, HospitalInfoActivity.class);
				}
				startActivity(intent);
			}
		});
		
		txtMyDiary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenterActivity.this, MyDiaryActivity.class);
				startActivity(intent);
			}
		});
		
		txtMyPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenterActivity.this, MyPostActivity.class);
				startActivity(intent);
			}
		});
		
		viewMyDynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The badge is hidden right away so it does not still show a count when the user
				// returns. The message badge is not hidden this way.
				txtDynamicNum.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(MemberCenterActivity.this, DynamicListActivity.class);
				startActivity(intent);
			}
		});
		
		txtMyAttention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenterActivity.this, FavouriteListActivity.class);
				startActivity(intent);
			}
		});
		
		txtMyActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenterActivity.this, MyPrefActivity.class);
				startActivity(intent);
			}
		});
		
		viewMyMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenterActivity.this, MsgListActivity.class);
				startActivity(intent);
			}
		});
		
		viewSystemNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtNoticeNum.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(MemberCenterActivity.this, SystemNoticeActivity.class);
				startActivity(intent);
			}
		});
		
		viewModifyPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenterActivity.this, ModifyPwdActivity.class);
				startActivity(intent);
			}
		});
		
		viewLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}
	
	private void initData(){
		User user = Global.getUser();
		if(user != null){
			txtUserName.setText(user.getUserName());
			txtLastDate.setText("最后登录: " + user.getLastDate());
			// Concatenating with "" passes text to setText; an int alone would be treated as a
			// resource id.
			txtBeautyHeart.setText(user.getBeautyHeart() + "");
			String url = user.getPhotoUrl();
			// The photo is loaded only for a non-empty URL; otherwise the layout's default image
			// stays.
			if(url != null && !url.equals("")){
				loadPic(url);
			}
		}
	}
	
	private void loadNotReadMsgNum(){
		String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getMessageNoticeNum&sign=" + Global.getUser().getSign();
		asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {
			
			String result;
			
			@Override
			public void handleResult(String result) {
				this.result = result;
			}
			
			@Override
			public void requestFail() {
				
			}
			
			@Override
			public void refreshView() {
				// Status 0 refreshes the badges; any other status shows the server's error
				// message. A failed request leaves the badges unchanged.
				if(CreateData.getStatus(result) == 0){
					refreshNotReadNum(result);
				}else{
					showErrorMsg(result);
				}
			}
		});
	}
	
	private void refreshNotReadNum(String result){
		try {
			JSONObject jsn = new JSONObject(result).optJSONObject("data");
			// optInt yields 0 for a missing key, so an absent count hides its badge. For example,
			// dynamicNoticeNum 3 shows "3", while 0 sets the badge to INVISIBLE.
			int dynamicNum = jsn.optInt("dynamicNoticeNum");
			int msgNum = jsn.optInt("privateNoticeNum");
			int systemNoticeNum = jsn.optInt("new_group_count");
			
			if(dynamicNum == 0){
				txtDynamicNum.setVisibility(View.INVISIBLE);
			}else{
				txtDynamicNum.setText(dynamicNum + "");
				txtDynamicNum.setVisibility(View.VISIBLE);
			}
			if(msgNum == 0){
				txtMsgNum.setVisibility(View.INVISIBLE);
			}else{
				txtMsgNum.setVisibility(View.VISIBLE);
				txtMsgNum.setText(msgNum + "");
			}
			if(systemNoticeNum == 0){
				txtNoticeNum.setVisibility(View.INVISIBLE);
			}else{
				txtNoticeNum.setVisibility(View.VISIBLE);
				txtNoticeNum.setText(systemNoticeNum + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void showErrorMsg(String result){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(CreateData.getErrorMsg(result));
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();
	}
	
	private void loadPic(String url){
		// Global.icon_nophoto is handed to the loader along with the URL and the target image
		// view.
		Global.imgLoader.loadDrawableNotCatch(url, imgPhoto, Global.icon_nophoto);
	}
	
	private void logout(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("确认退出?");
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// clearTag reads the user id from Global.getUser(), so it must run before
				// setUser(null).
				clearTag();
				Global.setUser(null);
				// Only the sign is blanked in preferences; the other saved fields, including the
				// user name the login screen prefills, are kept.
				sp.edit().putString("sign", "").commit();
				finish();
			}
			
			private void clearTag(){
				List<String> tags = new ArrayList<String>();
				tags.add(Global.getUser().getUserId());
				// Removes the user-id push tag that LoginActivity.setTag added on login.
				PushManager.delTags(getApplicationContext(), tags);
			}
		});
		dialog.show();
	}
	
}
