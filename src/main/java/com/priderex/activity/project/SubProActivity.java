/*
 * Shows the second-level project list for the category whose id arrives as the projectId extra.
 * ceateData reads everything synchronously from the local ProjectDao on the main thread: the
 * category name for the title, its child projects, and each child's own children, attached with
 * setChildProjects. The resulting two-level tree goes to ProjectAdapter for the list.
 */
package com.priderex.activity.project;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.activity.R;
import com.priderex.adapter.ProjectAdapter;
import com.priderex.core.CreateData;
import com.priderex.dao.ProjectDao;
import com.priderex.model.Project;

import java.util.List;

/**
 * 项目手册（二级目录）
 * 
 */
public class SubProActivity extends Activity {

    private View viewMember;
    /**
     * Parent id from the projectId extra; ProjectActivity passes one of its fixed category ids.
     */
    private String superProId;

    View viewBack;
    TextView txtTitle;
    ListView lvProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_sub);
        superProId = getIntent().getStringExtra("projectId");
        initView();

        ceateData();
    }

    private void initView() {
        viewMember = findViewById(R.id.btn_account);
        viewBack = findViewById(R.id.img_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        lvProject = (ListView) findViewById(R.id.lv);
        setListener();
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
                CreateData.turnToMember(SubProActivity.this);
            }
        });
    }

    private void ceateData() {
        // All queries below run on the main thread during onCreate.
        ProjectDao dao = new ProjectDao(this);
        String projectName = dao.getProjectName(superProId);
        txtTitle.setText(projectName);
        List<Project> projectList = dao.getProjectsByParent(superProId);
        // Only two levels are loaded: each child gets its own children, but those are not queried
        // further. An empty child list skips the loop and gives the adapter nothing to show.
        for (Project project : projectList) {
            List<Project> subProjectList = dao.getProjectsByParent(project
                    .getId());
            project.setChildProjects(subProjectList);
        }
        ProjectAdapter adapter = new ProjectAdapter(SubProActivity.this, 0);
        adapter.setProjectList(projectList);
        lvProject.setAdapter(adapter);
    }
}
