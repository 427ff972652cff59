/*
 * Reads and writes project rows (id, name, parentId, childIds) in the Project table; each method
 * opens the database and closes it before returning.
 */
package com.priderex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priderex.model.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectDao extends CommonDao {

	private final String TABLE_NAME = "Project";

	public ProjectDao(Context context) {
		super(context);
	}

	/**
	 * Adds a row without checking id; the table has no key, so a repeated id gives a second row.
	 */
	public void insert(Project project) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", project.getId());
		cv.put("name", project.getName());
		cv.put("parentId", project.getParentId());
		cv.put("childIds", project.getChildIds());
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}

	/**
	 * Returns the names of the projects whose ids appear in a comma-separated list, each followed
	 * by a space, in the order SQLite returns rows rather than list order.
	 */
	public String getProjectNames(String projectIds) {
		String projectNames = "";
		SQLiteDatabase db = getReadableDatabase();
		List<String> ids = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		if (projectIds != null) {
			// "3, 5,,7" gives ids 3, 5 and 7 and the clause IN (?,?,?); the values are bound, not
			// spliced into the SQL.
			for (String id : projectIds.split(",")) {
				String trimmed = id.trim();
				if (trimmed.length() == 0) {
					continue;
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				ids.add(trimmed);
			}
		}
		String sql = "SELECT name FROM " + TABLE_NAME + " WHERE id IN ("
				+ placeholders + ")";
		Cursor cursor = db.rawQuery(sql, ids.toArray(new String[ids.size()]));
		while (cursor.moveToNext()) {
			projectNames += cursor.getString(cursor.getColumnIndex("name"))
					+ " ";
		}
		cursor.close();
		db.close();
		return projectNames;
	}

	/**
	 * Returns the first matching name, or "" when none matches.
	 */
	public String getProjectName(String id) {
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT name FROM " + TABLE_NAME + " WHERE id =?";
		// A null id becomes the string "null" here.
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return name;
	}

	/**
	 * Returns each row with that parentId as a Project, or an empty list.
	 */
	public List<Project> getProjectsByParent(String parentId) {
		List<Project> projects = new ArrayList<Project>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE parentId=?";
		String[] selectionArgs = { parentId };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			Project project = new Project();
			project.setId(cursor.getString(cursor.getColumnIndex("id")));
			project.setName(cursor.getString(cursor.getColumnIndex("name")));
			project.setParentId(cursor.getString(cursor
					.getColumnIndex("parentId")));
			project.setChildIds(cursor.getString(cursor
					.getColumnIndex("childIds")));
			projects.add(project);
		}
		cursor.close();
		db.close();
		return projects;
	}

	/**
	 * Removes every project row; the table itself stays.
	 */
	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		String delSql = "DELETE FROM " + TABLE_NAME;
		db.execSQL(delSql);
		db.close();
	}
}
