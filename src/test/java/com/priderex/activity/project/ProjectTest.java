/*
 * Walks the project pages. The home tab's grid cells and the all-projects page each start
 * SubProActivity with a project id. The lip sub-project page lists child projects with clickable
 * labels, and each label opens ProjectInfoActivity showing that project's own data. The test first
 * waits until ProjectDao finds project 11, which signals that the home screen has filled the local
 * project table.
 */
package com.priderex.activity.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.activity.home.HomeActivity;
import com.priderex.dao.ProjectDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest extends AppTestCase {

	/**
	 * Clicks a view and returns the intent it started, or null if it started none.
	 */
	private static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void gridAndAllProjectsLeadThroughSubProjectsToDetails() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The current tab spec of a fresh MainActivity yields the intent that builds HomeActivity
		// here.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tab).setup().get();
		waitFor(() -> new ProjectDao(home).getProjectName("11").equals("女性"));

		// cells and cellIds are parallel arrays: cells[i] must start SubProActivity with projectId
		// cellIds[i], e.g. txt_lip with "5".
		int[] cells = { R.id.txt_eye, R.id.txt_nose, R.id.txt_contour, R.id.txt_filling, R.id.txt_wrinkle,
				R.id.txt_lip, R.id.txt_chest, R.id.txt_slimming, R.id.txt_women_zx };
		String[] cellIds = { "2", "3", "4", "264", "9", "5", "6", "7", "11" };
		for (int i = 0; i < cells.length; i++) {
			Intent intent = tap(home, cells[i]);
			assertEquals(SubProActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(cellIds[i], intent.getStringExtra("projectId"));
		}
		Intent all = tap(home, R.id.rel_all_pro);
		assertEquals(ProjectActivity.class.getName(), all.getComponent().getClassName());
		ProjectActivity projects = Robolectric.buildActivity(ProjectActivity.class, all).setup().get();
		// rows and rowIds are parallel. The all-projects page has thirteen rows, four more than
		// the grid: skin 8, teeth 12, micro 10 and hair 13.
		int[] rows = { R.id.rel_eye, R.id.rel_nose, R.id.rel_contours, R.id.rel_filling, R.id.rel_wrinkle, R.id.rel_lips,
				R.id.rel_chest, R.id.rel_slimming, R.id.rel_skin, R.id.rel_teeth, R.id.rel_micro, R.id.rel_hair, R.id.rel_women };
		String[] rowIds = { "2", "3", "4", "264", "9", "5", "6", "7", "8", "12", "10", "13", "11" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rowIds[i], tap(projects, rows[i]).getStringExtra("projectId"));
		}

		// 唇部: 子项目各带自己的子项目标签
		SubProActivity sub = Robolectric.buildActivity(SubProActivity.class, tap(home, R.id.txt_lip)).setup().get();
		assertEquals("口唇", text(sub, R.id.txt_title));
		ListView lv = (ListView) sub.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is the second child project; row 0 is used later for the other detail.
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(1, null, lv);
		assertEquals("唇形", ((TextView) row.findViewById(R.id.txt_pro_name)).getText().toString());
		ViewGroup labels = (ViewGroup) row.findViewById(R.id.lin_sub_pro);
		assertEquals(1, labels.getChildCount());
		assertEquals("厚唇改薄", ((TextView) labels.getChildAt(0)).getText().toString());
		labels.getChildAt(0).performClick();
		Intent detail = shadowOf(sub).getNextStartedActivity();
		assertEquals("521", detail.getStringExtra("projectId"));

		ProjectInfoActivity info = Robolectric.buildActivity(ProjectInfoActivity.class, detail).setup().get();
		// Price stays empty until the project data arrives, so a non-empty price marks loading as
		// done.
		waitFor(() -> text(info, R.id.txt_price).length() > 0);
		assertEquals("厚唇改薄", text(info, R.id.txt_pro_name));
		assertEquals("3000-7000元", text(info, R.id.txt_price));
		assertEquals("45分钟", text(info, R.id.txt_operation_time));
		assertEquals("局部麻醉", text(info, R.id.txt_anesthesia));
		assertEquals("术前洁牙\n术后一周流食\n饭后漱口保持清洁", text(info, R.id.txt_notice));
		// The residence-time value's label is the first child of the same parent.
		TextView residence = (TextView) ((ViewGroup) info.findViewById(R.id.txt_residence_time).getParent()).getChildAt(0);
		assertEquals("住院时间", residence.getText().toString());
		// 标签一个, 图标按指数个数
		assertEquals(1 + 4, ((ViewGroup) info.findViewById(R.id.lin_safety)).getChildCount());
		assertEquals(1 + 2, ((ViewGroup) info.findViewById(R.id.lin_complex)).getChildCount());

		// 另一个项目的详情是它自己的数据
		ViewGroup lipFill = (ViewGroup) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).findViewById(R.id.lin_sub_pro);
		lipFill.getChildAt(0).performClick();
		ProjectInfoActivity other = Robolectric.buildActivity(ProjectInfoActivity.class,
				shadowOf(sub).getNextStartedActivity()).setup().get();
		waitFor(() -> text(other, R.id.txt_price).length() > 0);
		assertEquals("玻尿酸丰唇", text(other, R.id.txt_pro_name));
		assertEquals("2000-6000元", text(other, R.id.txt_price));
		assertEquals("表面麻醉", text(other, R.id.txt_anesthesia));
	}
}
