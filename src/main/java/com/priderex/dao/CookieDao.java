/*
 * Saves a CookieStore to the Cookie table and rebuilds one from it, opening and closing the
 * database in each call. insertCookie replaces the table's contents, so getCookieStore returns the
 * cookies of the last save.
 */
package com.priderex.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cache cookie for http session
 */
public class CookieDao extends CommonDao {

	private final String TABLE_NAME = "Cookie";

	public CookieDao(Context context) {
		super(context);
	}

	/**
	 * Deletes every row first, then inserts one row per cookie; an empty store leaves the table
	 * empty.
	 */
	public void insertCookie(CookieStore cookieStore) {
		SQLiteDatabase db = getWritableDatabase();
		String delSql = "DELETE FROM " + TABLE_NAME;
		db.execSQL(delSql);
		List<Cookie> cookies = cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			ContentValues cv = new ContentValues();
			cv.put("version", cookie.getVersion());
			cv.put("name", cookie.getName());
			cv.put("value", cookie.getValue());
			cv.put("domain", cookie.getDomain());
			cv.put("path", cookie.getPath());
			// A cookie without an expiry leaves the column null and reads back without one.
			if (cookie.getExpiryDate() != null) {
				cv.put("expiry", cookie.getExpiryDate().toString());
			}
			db.insert(TABLE_NAME, null, cv);
		}
		db.close();
	}

	public BasicCookieStore getCookieStore() {
		BasicCookieStore cookieStore = new BasicCookieStore();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		// expiry is stored in Date.toString() form
		DateFormat expiryFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		// Each row becomes one cookie, in the order the cursor returns them.
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String value = cursor.getString(cursor.getColumnIndex("value"));
			BasicClientCookie cookie = new BasicClientCookie(name, value);
			// version is stored as text; getInt reads it back as a number.
			cookie.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
			cookie.setPath(cursor.getString(cursor.getColumnIndex("path")));
			cookie.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
			try {
				String expiry = cursor.getString(cursor.getColumnIndex("expiry"));
				if (expiry != null) {
					Date date = expiryFormat.parse(expiry);
					cookie.setExpiryDate(date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cookieStore.addCookie(cookie);
		}
		cursor.close();
		db.close();
		return cookieStore;
	}
}
