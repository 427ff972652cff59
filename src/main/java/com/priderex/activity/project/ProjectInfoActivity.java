/*
 * Shows the details of one project, identified by the projectId and projectName extras from the
 * starting intent. onCreate reads the extras, looks up the views and attaches the back and account
 * listeners; createData then requests the item detail from the server. handleResult parses the
 * response into projectInfo, and refreshView calls render, which fills the text views and adds one
 * icon per point of the safety and complexity ratings. A failed request leaves the page as laid
 * out, with only the title set.
 */
package com.priderex.activity.project;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderex.core.Urls;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.net.AsyncNetRequest;
import com.priderex.model.ProjectInfo;

/**
 * 项目详情（二级目录详情）
 * 
 */
public class ProjectInfoActivity extends Activity {

    TextView txtTitle;
    private View viewMember;
    View viewBack;

    TextView txtName;
    TextView txtPrice;
    TextView txtResidenceTime;
    TextView txtAdvantage;
    TextView txtDisAdvantage;
    TextView txtInstruction;
    TextView txtNotice;
    TextView txtOperationTime;
    TextView txtRemoveStitchTime;
    TextView txtHospitalization;
    TextView txtRecoveryTime;
    TextView txtAnesthesia;
    TextView txtSatifaction;

    /**
     * Icon rows filled by render: one safety icon per unit of getSafety and one complexity icon
     * per unit of getComplex.
     */
    LinearLayout linSafety;
    LinearLayout linComplex;

    private AsyncNetRequest asyncRequest;
    /**
     * Read from the intent and concatenated into the request URL, so a missing extra becomes the
     * text null in itemid.
     */
    private String projectId;
    /**
     * Used only as the page title, which is shown before any data arrives.
     */
    private String projectName;
    /**
     * Null until handleResult parses a response; render does nothing while it stays null.
     */
    ProjectInfo projectInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_detail);
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        initView();
        // Must follow initView, because the listeners are attached to views that initView looks
        // up.
        setListener();

        createData();
    }

    private void initView() {
        viewBack = findViewById(R.id.img_back);
        viewMember = findViewById(R.id.btn_account);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(projectName);
        txtName = (TextView) findViewById(R.id.txt_pro_name);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtResidenceTime = (TextView) findViewById(R.id.txt_residence_time);
        txtAdvantage = (TextView) findViewById(R.id.txt_advantage);
        txtDisAdvantage = (TextView) findViewById(R.id.txt_disadvantage);
        txtInstruction = (TextView) findViewById(R.id.txt_instruction);
        txtNotice = (TextView) findViewById(R.id.txt_notice);
        txtOperationTime = (TextView) findViewById(R.id.txt_operation_time);
        txtRemoveStitchTime = (TextView) findViewById(R.id.txt_stitch_time);
        txtHospitalization = (TextView) findViewById(R.id.txt_hospitalization);
        txtAnesthesia = (TextView) findViewById(R.id.txt_anesthesia);
        txtRecoveryTime = (TextView) findViewById(R.id.txt_recovery);
        txtSatifaction = (TextView) findViewById(R.id.txt_satisfaction);
        linSafety = (LinearLayout) findViewById(R.id.lin_safety);
        linComplex = (LinearLayout) findViewById(R.id.lin_complex);
    }

    private void setListener() {
        viewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateData.turnToMember(ProjectInfoActivity.this);
            }
        });

    }

    /**
     * 加载数据
     */
    private void createData() {
        // Created on each call to createData, which onCreate makes once.
        asyncRequest = new AsyncNetRequest(this);
        final String url = Urls.HOST + "/index.php?m=appapi&c=index&a=getItemDetail&itemid="
                + projectId;
        asyncRequest.sendRequest(url, null, new AsyncNetRequest.ResponseCallback() {

            @Override
            public void handleResult(String result) {
                // Only parses here; render runs later from refreshView and reads this field.
                projectInfo = CreateData.getProjectInfo(result);
            }

            @Override
            public void requestFail() {

            }

            @Override
            public void refreshView() {
                render();
            }
        });
    }

    private void render() {
        // Skips rendering when the response did not parse into a ProjectInfo.
        if (projectInfo != null) {
            // 绘制页面
            txtName.setText(projectInfo.getName());
            txtPrice.setText(projectInfo.getPrice());
            txtResidenceTime.setText(projectInfo.getResidenceTime());
            txtAdvantage.setText(projectInfo.getAdvantage());
            txtDisAdvantage.setText(projectInfo.getDisadvantage());
            txtInstruction.setText(projectInfo.getDesc());
            txtNotice.setText(projectInfo.getNotice());
            txtOperationTime.setText(projectInfo.getOperationTime());
            txtRemoveStitchTime.setText(projectInfo.getRemoveStitchTime());
            txtHospitalization.setText(projectInfo.getHospitalization());
            txtRecoveryTime.setText(projectInfo.getRecoveryProcess());
            txtAnesthesia.setText(projectInfo.getAnesthesiaMethod());
            txtSatifaction.setText(projectInfo.getSatisfaction());

            // getSafety is used as a count: a value of 3 adds three icons, while 0 or a negative
            // value adds none.
            for (int i = 0; i < projectInfo.getSafety(); i++) {
                linSafety.addView(getImageView(R.drawable.pro_safety_icn));
            }
            // The same rule applies to complexity. Both loops append to whatever the rows already
            // hold, so render is meant to run once per page.
            for (int i = 0; i < projectInfo.getComplex(); i++) {
                linComplex.addView(getImageView(R.drawable.pro_complex_icn));
            }
        }

    }

    /**
     * Builds one rating icon. The drawable is set as the background and the view wraps its
     * content, so it takes the drawable's size.
     */
    private ImageView getImageView(int drawableId) {
        ImageView imgView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not density-independent units, so the gaps look smaller on dense
        // screens.
        params.leftMargin = 6;
        params.topMargin = 0;
        params.bottomMargin = 4;
        imgView.setLayoutParams(params);
        imgView.setBackgroundResource(drawableId);

        return imgView;
    }
}
