/*
 * Binds replies to post_comment_item rows, each showing the replier's name, time, floor label,
 * rich content and avatar, plus a nested block of replies to that reply. setReplyList must be
 * called before the list view asks for rows, because getCount reads the list directly. getView
 * reuses rows through the Item holder tag and hands nested replies to addReply, which rebuilds
 * them inline on every bind.
 */
package com.priderex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Reply;
import com.priderex.view.TxtAndImgLayout;

import java.util.List;

@SuppressLint("InflateParams")
public class PostReplyAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater; 
	List<Reply> replyList;
	/**
	 * Holds only the nested reply view most recently inflated by addReply; each loop pass replaces
	 * it.
	 */
	View replyView;
	ListView listView;
	
	public PostReplyAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		
	}
	
	public void setReplyList(List<Reply> replyList){
		this.replyList = replyList;
	}
	
	public void setListView(ListView listView){
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return replyList.size();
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
		if(convertView==null){
			convertView = inflater.inflate(R.layout.post_comment_item, null);
			item = new Item();
			
			item.txtName = (TextView)convertView.findViewById(R.id.txt_poster);
			item.txtFloor = (TextView)convertView.findViewById(R.id.txt_floor);
			item.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			item.layoutContent = (TxtAndImgLayout)convertView.findViewById(R.id.lin_content);
			item.layoutContent.setImageAlign(Gravity.LEFT);
			item.btnReply = (Button)convertView.findViewById(R.id.btn_reply);
            item.imgPhoto = (ImageView)convertView.findViewById(R.id.img_hospital);
			item.layoutReply = (LinearLayout)convertView.findViewById(R.id.lin_reply);
			item.btn_reply = convertView.findViewById(R.id.btn_reply);
			convertView.setTag(item);
			
		}else {
			item = (Item)convertView.getTag();
		}
		
		Reply reply = replyList.get(position);
		String reply_username = reply.getUserName();
		// An anonymous flag of 1 replaces the user name with the fixed anonymous label; any other
		// value keeps the name.
		if(reply.getAnonymous().intValue() == 1)
			reply_username = "匿名用户";
		item.txtName.setText(reply_username);
		item.txtTime.setText(reply.getTime());
		// Floor numbering starts at 2: the reply at position 0 shows "2楼" and position 5 shows
		// "7楼".
		item.txtFloor.setText((position+2)+"楼");
		item.layoutContent.setContent(reply.getContent());
		// The reply id is stored on the button as its tag, so a click on it can tell which reply
		// it belongs to.
		item.btn_reply.setTag(reply.getId());
        Global.imgLoader.loadDrawable(reply.getPhotoUrl(), item.imgPhoto, Global.icon_nophoto);
		// The nested block is hidden when the list is null or empty, so a recycled row does not
		// keep another reply's nested replies.
		if(reply.getReplyList()!=null && reply.getReplyList().size()>0){
			item.layoutReply.setVisibility(View.VISIBLE);
			addReply(item.layoutReply,reply.getReplyList());
		}else {
			item.layoutReply.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * 添加楼中楼回复
	 */
	private void addReply(LinearLayout parentLayout,List<Reply> replyList){
		
		// Views are rebuilt from scratch on each bind because parentLayout may belong to a
		// recycled row. A divider goes before every reply but the first, so three replies give two
		// dividers.
		parentLayout.removeAllViews();
		for(int i=0;i<replyList.size();i++){
			
			replyView = inflater.inflate(R.layout.post_comment_reply, null);
			if(i!=0){
				View viewDotted = inflater.inflate(R.layout.view_dotted,null);
				parentLayout.addView(viewDotted);
			}
			TextView txtName = (TextView)replyView.findViewById(R.id.txt_name);
            TxtAndImgLayout layoutContent = (TxtAndImgLayout) replyView.findViewById(R.id.lin_content);
            layoutContent.setImageAlign(Gravity.LEFT);

			txtName.setText(replyList.get(i).getUserName());
			layoutContent.setContent(replyList.get(i).getContent());
			replyView.findViewById(R.id.btn_reply).setTag(replyList.get(i).getId());

			parentLayout.addView(replyView);
		}
	}

    
	class Item{
		TextView txtName;
		TextView txtFloor;
		TextView txtTime;
		TxtAndImgLayout layoutContent;
        ImageView imgPhoto;
		LinearLayout layoutReply;
		View btn_reply;
		Button btnReply;
	}

}
