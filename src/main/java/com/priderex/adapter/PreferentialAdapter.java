/*
 * Lays out preferential offers two per list row, left then right, and opens an offer's detail
 * screen when either cell is tapped. setPrefList must supply the list before display, because
 * getCount reads it directly. getView binds items position*2 and position*2+1 into a recycled row
 * held by the Item tag. It stores each Preferential on its cell as the tag and registers the
 * adapter itself as the click listener; onClick reads that tag back to build the intent. Picture
 * sizes are set only when a row is first inflated.
 */
package com.priderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.preferential.PrefDetailActivity;
import com.priderex.core.DisplayUtil;
import com.priderex.core.Global;
import com.priderex.model.Preferential;

import java.util.List;

public class PreferentialAdapter extends BaseAdapter implements View.OnClickListener{
	
	MyApp myApp;
	List<Preferential> prefList;
	private Context context;
	private LayoutInflater inflater;
	
	public PreferentialAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		myApp = (MyApp)context.getApplicationContext();
	}

	public void setPrefList(List<Preferential> prefList){
		this.prefList = prefList;
	}
	
	public void setListView(ListView listView){
	}
	
	@Override
	public int getCount() {
		// The row count is the item count halved and rounded up: 5 offers give (5-1)/2+1 = 3 rows,
		// 4 give 2, and an empty list gives 0.
		return prefList.size()==0?0:(prefList.size()-1)/2+1;
	}


	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Item item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hospital_activity_item, null);
			item = new Item();
			item.leftLayout = convertView.findViewById(R.id.layout_left);
			item.rightLayout = convertView.findViewById(R.id.layout_right);
			
			item.txtLeftTime = (TextView)item.leftLayout.findViewById(R.id.txt_activity_time);
			item.txtLeftTitle = (TextView)item.leftLayout.findViewById(R.id.txt_title);
			item.txtLeftEnrollNum = (TextView)item.leftLayout.findViewById(R.id.txt_enroll_num);
			item.txtLeftVisitNum = (TextView)item.leftLayout.findViewById(R.id.txt_visit);
			
			item.txtRightTime = (TextView)item.rightLayout.findViewById(R.id.txt_activity_time);
			item.txtRightTitle = (TextView)item.rightLayout.findViewById(R.id.txt_title);
			item.txtRightEnrollNum = (TextView)item.rightLayout.findViewById(R.id.txt_enroll_num);
			item.txtRightVisitNum = (TextView)item.rightLayout.findViewById(R.id.txt_visit);
			item.imgLeftPic = (ImageView)item.leftLayout.findViewById(R.id.img_pic);
			item.imgRightPic = (ImageView)item.rightLayout.findViewById(R.id.img_pic);
			setImageViewSize(item.imgLeftPic);
			setImageViewSize(item.imgRightPic);
			convertView.setTag(item);		
		}else {
			item = (Item)convertView.getTag();
		}
		Preferential leftPref = prefList.get(position*2);
		item.txtLeftTitle.setText(leftPref.getTitle());
		item.txtLeftEnrollNum.setText(leftPref.getEnrollNum());
		item.txtLeftVisitNum.setText(leftPref.getVisitNum());
		// A remaining time of zero or below marks the offer as ended, so the time text is disabled
		// and shows the ended label instead of the start~end range. The enabled state is set in
		// both branches because rows are reused.
		if(leftPref.getRemainTime() == 0 || leftPref.getRemainTime()<0){
			item.txtLeftTime.setEnabled(false);
			item.txtLeftTime.setText("已结束");
		}else{
			item.txtLeftTime.setEnabled(true);
			item.txtLeftTime.setText(leftPref.getStartTime()+"~"+leftPref.getEndTime());
		}
		item.leftLayout.setTag(leftPref);
		item.leftLayout.setOnClickListener(this);
		Global.imgLoader.loadDrawable(leftPref.getPhotoUrl(),item.imgLeftPic);
		// The right cell is filled only when an odd-indexed item remains: with 5 offers, row 2
		// holds index 4 alone.
		if(position*2+1<prefList.size()){
			
			Preferential rightPref = prefList.get(position*2+1);
			item.rightLayout.setVisibility(View.VISIBLE);
			item.txtRightTitle.setText(rightPref.getTitle());
			item.txtRightEnrollNum.setText(rightPref.getEnrollNum());
			item.txtRightVisitNum.setText(rightPref.getVisitNum());
			if(rightPref.getRemainTime() == 0 || rightPref.getRemainTime()<0){
				item.txtRightTime.setEnabled(false);
				item.txtRightTime.setText("已结束");
			}else{
				item.txtRightTime.setEnabled(true);
				item.txtRightTime.setText(rightPref.getStartTime()+"~"+rightPref.getEndTime());
			}
			item.rightLayout.setTag(rightPref);
			item.rightLayout.setOnClickListener(this);
			Global.imgLoader.loadDrawable(rightPref.getPhotoUrl(),item.imgRightPic);
			
		}else {
			// INVISIBLE rather than GONE, so the empty right cell still takes up its space in the
			// row.
			item.rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	private void setImageViewSize(View view){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
		// Each picture's width is the screen width less three times 10 dp and four times 8 dp,
		// halved for two cells, and its height keeps a 280:270 ratio. With 1080 px and 3 px per
		// dp, the width is (1080-90-96)/2 = 447 and the height is 447*280/270 = 463 after integer
		// division.
		lp.width = (myApp.screenWidth-DisplayUtil.dip2px(context, 10)*3-DisplayUtil.dip2px(context, 8)*4)/2;
		lp.height = lp.width*280/270;
		view.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		Preferential pref = (Preferential)v.getTag();
		Intent intent = new Intent(context,PrefDetailActivity.class);
		intent.putExtra("id", pref.getId());
		// Lets startActivity work when the context given to the constructor is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	class Item{
		
		View leftLayout,rightLayout;
		TextView txtLeftTime,txtLeftTitle,txtLeftEnrollNum,txtLeftVisitNum;
		TextView txtRightTime,txtRightTitle,txtRightEnrollNum,txtRightVisitNum;
		ImageView imgLeftPic,imgRightPic;
	}
}
