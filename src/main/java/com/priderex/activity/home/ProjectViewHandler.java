/*
 * Wires the project shortcut grid on the home screen. init looks up the shortcut views, sets one
 * label's width to a quarter of the usable screen width, and attaches click listeners. Each
 * shortcut opens SubProActivity with its own fixed id string as the projectId extra, and the
 * show-all view opens ProjectActivity. init must be called after construction, because every
 * lookup and listener is set there.
 */
package com.priderex.activity.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.activity.MyApp;
import com.priderex.activity.R;
import com.priderex.activity.project.ProjectActivity;
import com.priderex.activity.project.SubProActivity;
import com.priderex.core.DisplayUtil;

public class ProjectViewHandler {
	Context context;
	View parentView;

	View viewThirdLine;
	View viewFourthLine;

	View viewShowAllProject;

	View relEye;
	View relNose;
	View relFill;
	View relContours;
	View relWrinkle;
	View relLips;
	View relWomen;
	TextView txtWomenZX;
	View relChest;

	View relSlimming;

	View relTeeth;
	View relSkin;
	View relMicro;
	View relHair;

	boolean isShowAll = false;

	public ProjectViewHandler(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;

	}

	public void init() {
		viewShowAllProject = parentView.findViewById(R.id.rel_all_pro);
		viewThirdLine = parentView.findViewById(R.id.lin_pro_third_line);
		viewFourthLine = parentView.findViewById(R.id.lin_pro_fourth_line);
		txtWomenZX = (TextView) parentView.findViewById(R.id.txt_women_zx);

		relEye = parentView.findViewById(R.id.txt_eye);
		relNose = parentView.findViewById(R.id.txt_nose);
		relContours = parentView.findViewById(R.id.txt_contour);
		relFill = parentView.findViewById(R.id.txt_filling);
		relWrinkle = parentView.findViewById(R.id.txt_wrinkle);
		relLips = parentView.findViewById(R.id.txt_lip);
		relChest = parentView.findViewById(R.id.txt_chest);
		relSlimming = parentView.findViewById(R.id.txt_slimming);
		// relWomen and txtWomenZX come from the same view id, so the label sized in
		// setWomenZXLocation is also the view that takes this click.
		relWomen = parentView.findViewById(R.id.txt_women_zx);

		setWomenZXLocation();
		setListener();
	}

	private void setWomenZXLocation() {
		// Reads the width saved by HomeActivity.initScreenWidth, so that method must have run
		// first.
		int screenWidth = ((MyApp) context.getApplicationContext()).screenWidth;

		// A quarter of the width left after two 10 dp margins: 720 px at density 2 gives (720 -
		// 40) / 4 = 170 px.
		int txtWidth = (screenWidth - DisplayUtil.dip2px(context, 10) * 2) / 4;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtWomenZX
				.getLayoutParams();
		lp.width = txtWidth;
		txtWomenZX.setLayoutParams(lp);

	}

	private void setListener() {
		viewShowAllProject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToAllProject();
			}
		});
		relEye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("2");
			}
		});
		relNose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("3");
			}
		});
		relContours.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("4");
			}
		});
		relFill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("264");
			}
		});
		relWrinkle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("9");
			}
		});
		relLips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("5");
			}
		});
		relChest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("6");
			}
		});
		relSlimming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("7");
			}
		});
		relWomen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSubPro("11");
			}
		});
	}

	private void turnToSubPro(String id) {
		// Starts the screen from the Context given to the constructor; HomeActivity passes itself
		// here.
		Intent intent = new Intent(context, SubProActivity.class);
		intent.putExtra("projectId", id);
		context.startActivity(intent);
	}

	private void turnToAllProject() {
		Intent intent = new Intent(context, ProjectActivity.class);
		context.startActivity(intent);
	}

}
