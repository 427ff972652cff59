package com.priderex.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priderex.AppTestCase;
import com.priderex.activity.MainActivity;
import com.priderex.activity.R;
import com.priderex.core.CreateData;
import com.priderex.core.Urls;
import com.priderex.dao.ProjectDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HospitalListActivityTest extends AppTestCase {

	/** 首页所做的：清空并保存项目树，再从主界面的医院tab打开列表 */
	static HospitalListActivity openList() throws Exception {
		new ProjectDao(RuntimeEnvironment.getApplication()).clear();
		CreateData.savePro(post(Urls.PROJECT_LIST), RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.setCurrentSelected(3);
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		HospitalListActivity list = Robolectric.buildActivity(HospitalListActivity.class, tab).setup().get();
		waitFor(() -> list.hospitalList.size() == 10);
		return list;
	}

	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listPagesRefreshesAndSwitchesToNewest() throws Exception {
		HospitalListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_hospital);
		View first = row(lv, 1);
		assertEquals("美丽人生医疗美容医院", text(first, R.id.txt_hospital_name));
		assertEquals("整形医院", text(first, R.id.txt_type));
		assertEquals("9800", text(first, R.id.txt_hot));
		assertEquals("眼部 鼻部 胸部 微整形 ", text(first, R.id.txt_project));
		ImageView img = (ImageView) first.findViewById(R.id.img_hospital);
		waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.home_hospital_cover);

		// 更多
		View footer = lv.getAdapter().getView(11, null, lv);
		assertTrue(footer.isEnabled());
		footer.performClick();
		waitFor(() -> list.hospitalList.size() == 12);
		assertEquals(View.GONE, footer.getVisibility());
		// 下拉刷新
		list.onRefresh(1);
		waitFor(() -> list.hospitalList.size() == 10);

		// 最新入驻
		((RadioGroup) list.findViewById(R.id.rg_hospital)).getChildAt(1).performClick();
		waitFor(() -> list.hospitalList.size() == 10);
		assertEquals("新锐医疗美容", list.hospitalList.get(0).getName());
		lv.performItemClick(row(lv, 1), 1, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(HospitalMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("22", intent.getStringExtra("id"));
	}

	@Test
	public void projectFilterReloadsByProjectThenSubProjectAndAllClearsIt() throws Exception {
		HospitalListActivity list = openList();
		View panel = list.findViewById(R.id.lin_pro);
		list.findViewById(R.id.txt_search_by_pro).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView parents = (ListView) list.findViewById(R.id.lv_parent_project);
		assertEquals("全部", text(row(parents, 0), R.id.txt_project_name));
		int eye = 1;
		while (!list.parentProList.get(eye).getName().equals("眼部")) {
			eye++;
		}
		parents.performItemClick(row(parents, eye), eye, 0);
		assertEquals(View.GONE, panel.getVisibility());
		waitFor(() -> list.hospitalList.size() == 3);
		assertEquals("明眸眼科整形", list.hospitalList.get(1).getName());

		// 子项目列表：双眼皮、眼袋、开眼角，各带下级
		ExpandableListView children = (ExpandableListView) list.findViewById(R.id.elv_child_project);
		assertEquals(3, children.getExpandableListAdapter().getGroupCount());
		assertEquals(2, children.getExpandableListAdapter().getChildrenCount(0));
		children.expandGroup(0);
		View sub = children.getExpandableListAdapter().getChildView(0, 1, false, null, children);
		assertEquals("全切双眼皮", text(sub, R.id.txt_project_name));
		children.performItemClick(sub, 2, 0);
		assertEquals("&itemid=212", list.searchProId);
		waitFor(() -> list.hospitalList.size() == 3);

		parents.performItemClick(row(parents, 0), 0, 0);
		assertEquals(0, children.getExpandableListAdapter().getGroupCount());
		waitFor(() -> list.hospitalList.size() == 10);
	}
}
