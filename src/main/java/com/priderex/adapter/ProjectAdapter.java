/*
 * Lists projects with their child projects shown as tappable names inside a PredicateLayout; what
 * a tap does depends on the type fixed at construction. setProjectList must be called before
 * display. getView reuses rows through the Item tag and rebuilds the child names on each bind via
 * getTextView.
 */
package com.priderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.activity.diary.DiaryBookListActivity;
import com.priderex.activity.project.ProjectInfoActivity;
import com.priderex.model.Project;
import com.priderex.view.PredicateLayout;

import java.util.List;

public class ProjectAdapter extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	List<Project> projectList;
	int type = 0; //0：项目百科版块，1:日记版块
	
	public ProjectAdapter(Context context,int type){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}
	
	public void setProjectList(List<Project> projectList){
		this.projectList = projectList;
	}
	
	@Override
	public int getCount() {
		return projectList.size();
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
		if(convertView == null){
			item = new Item();
			convertView = inflater.inflate(R.layout.pro_sub_item, null);
			item.txtName = (TextView)convertView.findViewById(R.id.txt_pro_name);
			item.linSubPro = (PredicateLayout)convertView.findViewById(R.id.lin_sub_pro);
			convertView.setTag(item);
		}else{
			item = (Item)convertView.getTag();
		}
		Project project = projectList.get(position);
		item.txtName.setText(project.getName());
		// Cleared first because a recycled row still holds the previous project's child names;
		// getChildProjects must not return null, or the loop throws.
		item.linSubPro.removeAllViews();
		for(Project subProject :project.getChildProjects())
			item.linSubPro.addView(getTextView(subProject));
		return convertView;
	}
	
	private TextView getTextView(final Project project){
		
		TextView txtView = new TextView(context);
		txtView.setTextColor(context.getResources().getColor(R.color.home_diary_pro_name_txt));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		txtView.setLayoutParams(params);
		txtView.setText(project.getName());
		txtView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 0 opens the project info screen with the child's id and name. Any other
				// type reloads the diary list through the static DiaryBookListActivity.instance,
				// which must be set when the tap happens.
				if(type == 0){
					Intent intent = new Intent(context,ProjectInfoActivity.class);
					intent.putExtra("projectId", project.getId());
					intent.putExtra("projectName", project.getName());
					context.startActivity(intent);
				}else{
					// Builds a query fragment from the id; for example, id 12 gives "&itemid=12".
					String searchProId = "&itemid="+project.getId();
					DiaryBookListActivity.instance.reLoadData(searchProId);
				}
			}
		});
		return txtView;
	}
	
	class Item{
		
		TextView txtName;
		PredicateLayout linSubPro;
		
	}

}
