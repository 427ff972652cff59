/*
 * Builds and fills the header of a post's detail page. initView inflates the layout, stores the
 * title, counter, poster, time, photo, badge and content views in fields, then renders the post.
 * refreshView later takes a new Post and renders it into those same views, so initView must run
 * first or every view field is still null.
 */
package com.priderex.activity.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.core.Global;
import com.priderex.model.Post;
import com.priderex.view.TxtAndImgLayout;

public class PostContentView {
	Context context;
	Post post;
	 
	ImageView imgPhoto;
	
	View view;
	
	TxtAndImgLayout linContent;
	
	TextView txtTitle;
	TextView txtReplyNum;
	TextView txtVisit;
	TextView txtPoster;
	TextView txtTime;
	private View viewHospitalAuth;
	
	public PostContentView(Context context){
		this.context=context;
		
	}
	
	public void refreshView(Post post){
		this.post=post;
		renderView();
	}
	
	public View initView(Post post) {
		this.post=post;
		view=LayoutInflater.from(context).inflate(R.layout.post_detail_header, null);
		txtTitle=(TextView) view.findViewById(R.id.txt_title);
		txtReplyNum=(TextView) view.findViewById(R.id.txt_reply);
		txtVisit=(TextView) view.findViewById(R.id.txt_visit);
		txtPoster=(TextView) view.findViewById(R.id.txt_poster);
		txtTime=(TextView) view.findViewById(R.id.txt_time);
		imgPhoto=(ImageView) view.findViewById(R.id.img_hospital);
		viewHospitalAuth=view.findViewById(R.id.img_auth_status);
		linContent=(TxtAndImgLayout) view.findViewById(R.id.lin_content);
		linContent.setImageAlign(1);
		
		renderView();
		
		return view;
	}
	


	private void renderView(){
		// A null post leaves every view exactly as it was.
		if(post!=null){
			// Hospital posts always show the badge, choosing the verified or unverified drawable
			// from getIndentified(); any other poster hides it with GONE so it takes no layout
			// space.
			if(post.getIs_hospital()==1)
			{	//检查是否已认证
				if(post.getIndentified() == 1)
				{	
					viewHospitalAuth.setVisibility(View.VISIBLE);
					viewHospitalAuth.setBackgroundResource(R.drawable.hospital_auth_status);
				}
				else
				{
					viewHospitalAuth.setVisibility(View.VISIBLE);
					viewHospitalAuth.setBackgroundResource(R.drawable.hospital_auth_status_no);
				}
			}
			else
			{
				viewHospitalAuth.setVisibility(View.GONE);
			}
			
			txtTitle.setText(post.getTitle());
			// Appending "" turns the reply count into a string before it is set as text.
			txtReplyNum.setText(post.getReplyNum()+"");
			txtVisit.setText(post.getVisitNum());
			txtPoster.setText(post.getUserName());
			txtTime.setText(post.getCreateTime());
			linContent.setContent(post.getContents());
			// The photo is fetched only for a non-null, non-empty URL; otherwise imgPhoto keeps
			// whatever image it already shows, which after a refresh can be the previous post's.
			if(post.getPhotoUrl()!=null && !post.getPhotoUrl().equals("")){
				Global.imgLoader.loadDrawable(post.getPhotoUrl(), imgPhoto, Global.icon_nophoto);
			}
			
		}
	}


}
