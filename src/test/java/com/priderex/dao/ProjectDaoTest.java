/*
 * Exercises ProjectDao against the app database. Three projects form a two-level tree, then name
 * lookups, child lookups and clear are checked.
 */
package com.priderex.dao;

import static org.junit.Assert.assertEquals;

import com.priderex.model.Project;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectDaoTest {

	private static Project project(String id, String name, String parentId) {
		Project p = new Project();
		p.setId(id);
		p.setName(name);
		p.setParentId(parentId);
		p.setChildIds("");
		return p;
	}

	@Test
	public void storesTreeLooksUpNamesAndChildrenAndClears() {
		ProjectDao dao = new ProjectDao(RuntimeEnvironment.getApplication());
		dao.insert(project("2", "眼部", "0"));
		dao.insert(project("3", "鼻部", "0"));
		dao.insert(project("21", "双眼皮", "2"));

		// Ids are trimmed and blank entries skipped: " 2, ,3" yields projects 2 and 3, each name
		// followed by one space. A null list gives an empty string.
		assertEquals("眼部 鼻部 ", dao.getProjectNames(" 2, ,3"));
		assertEquals("", dao.getProjectNames(null));
		assertEquals("双眼皮", dao.getProjectName("21"));
		List<Project> children = dao.getProjectsByParent("2");
		assertEquals(1, children.size());
		assertEquals("21", children.get(0).getId());

		dao.clear();
		// After clear, parent "0" has no children, so the top-level rows inserted here are gone.
		assertEquals(0, dao.getProjectsByParent("0").size());
	}
}
