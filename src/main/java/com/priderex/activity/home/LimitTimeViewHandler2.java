/*
 * Fills the offer block from one Preferential and drives its countdown. initView reads the
 * remaining seconds and, if they are positive, schedules task on a Timer to run at once and then
 * every 1000 ms. Each tick only posts a message to handler, and handleMessage updates the text on
 * that handler's thread.
 */
package com.priderex.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.model.Preferential;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fills the offer block and shows a countdown in seconds that ticks once per second until it
 * reaches zero or cancel is called.
 */
public class LimitTimeViewHandler2 {
	
	/**
	 * A cancelled Timer cannot be rescheduled and task can be scheduled only once, so initView
	 * should be called only once per instance.
	 */
	Timer timer = new Timer();
	private Context context;
	Preferential pref;
	View view;
	
	private ImageView imgView;
	private TextView txtTime;
	
	private long remainTime;
	final String FORMAT = "%02d";
	/**
	 * task reads handler when it runs, not when it is built, so declaring handler below it is
	 * fine.
	 */
	TimerTask task = new TimerTask() {  
        public void run() {  
            handler.sendEmptyMessage(1);
        }  
    };

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshStrCutDown();
				break;
			default:
				break;
			}
		}
	};
	
	public LimitTimeViewHandler2(View view,Context context,Preferential pref) {
		this.context = context;
		this.view = view;
		this.pref = pref;
	};

	public void initView() {
		imgView = (ImageView) view.findViewById(R.id.img_limit_time_pic);
		int imgWidth = DisplayUtil.getImgSize(context, R.drawable.home_prefer_img, 1);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
		lp.width = imgWidth;
		imgView.setLayoutParams(lp);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_hospital);
		
		txtTime = (TextView) view.findViewById(R.id.txt_time);
		txtTitle.setText(pref.getTitle());
		remainTime = pref.getRemainTime();
		if(remainTime > 0){
			timer.schedule(task, 0, 1000);
		}else{
			timer.cancel();
			txtTime.setText("活动已结束");
		}
		loadImg();
		setListener();
	}
	
	/**
	 * Stops the countdown for good; HomeActivity calls it when it is destroyed.
	 */
	public void cancel() {
		timer.cancel();
	}
	
	private void setListener(){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PrefDetailActivity.class);
				intent.putExtra("id", pref.getId());
				context.startActivity(intent);
			}
		});
	
	}

	private synchronized  void refreshStrCutDown() {
		// Ticks already queued after the count ends land here again and just cancel the timer
		// again and set the end text again.
		if(remainTime == 0 || remainTime < 0){
			timer.cancel();
			txtTime.setText("活动已结束");
		}else{
			remainTime--;
			long day = 0 ;
			long hour = 0 ;
			long min = 0 ;
			long second = 0 ;
			// Splits the seconds into fields: 90060 gives day 1, hour 25 - 24 = 1, min 1501 - 1440
			// - 60 = 1 and second 0, shown as 01, 01, 01, 00.
			day = remainTime / 86400;
			hour = remainTime / 3600 - 24*day;
			min = remainTime / 60 - 24*day*60 - hour * 60;
			second = remainTime  - 24*day*60*60 - hour*60*60 - min * 60;
			txtTime.setText(String.format(FORMAT, day)+"天  "+String.format(FORMAT, hour)+"时  "+String.format(FORMAT, min)+"分  "+String.format(FORMAT, second)+"秒");
		}

	}

	private void loadImg() {
		Global.imgLoader.loadDrawable(pref.getPhotoUrl(), imgView);

	}

}
