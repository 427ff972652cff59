/*
 * Shows the top-level project menu, where each category row opens SubProActivity for a fixed
 * category id. initView looks up the header buttons and the thirteen rows, then calls setListener,
 * which gives each row its own id. turnToSubPro passes that id as the projectId extra. The header
 * account button opens the member screen, and the back button finishes this activity.
 */
package com.priderex.activity.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priderex.activity.R;
import com.priderex.core.CreateData;

/**
 * 项目手册（一级目录）
 * 
 */
public class ProjectActivity extends Activity {

    private View viewMember;
    View viewBack;

    /**
     * One row per category. Each must be present in the project layout, because setListener calls
     * setOnClickListener on all of them without null checks.
     */
    View relEye;
    View relNose;
    View relContours;
    View relFill;
    View relWrinkle;
    View relLips;
    View relChest;
    View relSlimming;
    View relSkin;
    View relTeeth;
    View relMicro;
    View relHair;
    View relWomen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project);

        initView();
    }

    private void initView() {
        viewMember = findViewById(R.id.btn_account);
        viewBack = findViewById(R.id.img_back);
        relEye = findViewById(R.id.rel_eye);
        relNose = findViewById(R.id.rel_nose);
        relContours = findViewById(R.id.rel_contours);
        relFill = findViewById(R.id.rel_filling);
        relWrinkle = findViewById(R.id.rel_wrinkle);
        relLips = findViewById(R.id.rel_lips);
        relChest = findViewById(R.id.rel_chest);
        relSlimming = findViewById(R.id.rel_slimming);
        relSkin = findViewById(R.id.rel_skin);
        relTeeth = findViewById(R.id.rel_teeth);
        relMicro = findViewById(R.id.rel_micro);
        relHair = findViewById(R.id.rel_hair);
        relWomen = findViewById(R.id.rel_women);

        // Runs after every lookup above, because each listener is attached to a view found here.
        setListener();
    }

    private void setListener() {
        viewMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateData.turnToMember(ProjectActivity.this);
            }
        });

        viewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing returns to whichever screen started this one.
                finish();
            }
        });

        // These ids are strings that SubProActivity uses as parent ids for its ProjectDao lookups,
        // so each must match a parent entry there.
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

        // The filling row uses 264, while the other rows use ids between 2 and 13.
        relFill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToSubPro("264");
            }
        });

        relWrinkle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ids do not follow row order: wrinkle is 9, while lips, chest, slimming and
                // skin take 5 to 8.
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

        relSkin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToSubPro("8");
            }
        });

        relTeeth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Teeth 12, micro 10, hair 13 and women 11 complete the set from 2 to 13; no row
                // uses 1.
                turnToSubPro("12");
            }
        });

        relMicro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToSubPro("10");
            }
        });

        relHair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToSubPro("13");
            }
        });

        relWomen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToSubPro("11");
            }
        });
    }

    /**
     * 跳到二级页面 projectId代表:眼睛，鼻子等
     * 
     * @param projectId
     */
    private void turnToSubPro(String projectId) {
        Intent intent = new Intent(this, SubProActivity.class);
        // This key must match the one SubProActivity reads with getStringExtra, or that screen
        // receives null.
        intent.putExtra("projectId", projectId);
        startActivity(intent);
    }
}
