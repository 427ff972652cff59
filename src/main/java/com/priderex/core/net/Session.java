/*
 * Holds the session cookie store in static fields and saves or loads it through CookieDao;
 * initCookieStore replaces cookieStore with whatever is stored.
 */
package com.priderex.core.net;

import android.content.Context;

import com.priderex.dao.CookieDao;

import org.apache.http.client.CookieStore;

public class Session {
	public static String ID;
	public static CookieStore cookieStore;
	public static String NAME = "JSESSIONID";

	public static void saveCookieStore(Context context, CookieStore cookieStore) {
		CookieDao cookieDao = new CookieDao(context);
		cookieDao.insertCookie(cookieStore);
	}
	
	public static void initCookieStore(Context context) {
		CookieDao cookieDao = new CookieDao(context);
		cookieStore = cookieDao.getCookieStore();
	}
}
