/*
 * SQLiteOpenHelper for the "zhengxing.db" database, shared by the DAO subclasses; onCreate makes
 * the Cookie and Project tables, with text columns only.
 */
package com.priderex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CommonDao extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "zhengxing.db";
	/**
	 * Raising this number makes onUpgrade run on the next open of an existing database.
	 */
	private static final int DATABASE_VERSION = 1;

	public CommonDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_COOKIE_TABLE = "CREATE TABLE IF NOT EXISTS Cookie("
				+ "version varchar(10), " + "name varchar(50), "
				+ "value varchar(200), " + "domain varchar(50), "
				+ "path varchar(50), " + "expiry varchar(50))";
		String CREATE_PROJECT_TABLE = "CREATE TABLE IF NOT EXISTS Project(" + "id varchar(10), "
				+ "name varchar(50), " + "parentId varchar(50), "
				+ "childIds varchar(100))";
		
		db.execSQL(CREATE_COOKIE_TABLE);
		db.execSQL(CREATE_PROJECT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String DROP_CART_TABLE = "DROP TABLE Cart";
		db.execSQL(DROP_CART_TABLE);
		// IF NOT EXISTS keeps existing Cookie and Project tables and their rows.
		onCreate(db);
	}
}
