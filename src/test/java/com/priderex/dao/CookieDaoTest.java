/*
 * Checks that Session writes a cookie store to app storage and reads it back into
 * Session.cookieStore. Name, value and expiry are kept for persistent cookies, and session cookies
 * come back with no expiry. Saving an empty store leaves nothing to load.
 */
package com.priderex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priderex.core.net.Session;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieDaoTest {

	@Test
	public void sessionPersistsCookiesWithExpiryAndReplacesOnSave() {
		BasicCookieStore store = new BasicCookieStore();
		BasicClientCookie expiring = new BasicClientCookie("JSESSIONID", "abc");
		expiring.setDomain("127.0.0.1");
		expiring.setPath("/");
		// One hour ahead, truncated to a whole second, so the equality check after the round trip
		// does not depend on milliseconds.
		Date expiry = new Date((System.currentTimeMillis() + 3600000L) / 1000 * 1000);
		expiring.setExpiryDate(expiry);
		store.addCookie(expiring);
		// With no domain and no expiry date, this cookie must come back with a null expiry.
		BasicClientCookie session = new BasicClientCookie("lang", "zh");
		session.setPath("/");
		store.addCookie(session);

		Session.saveCookieStore(RuntimeEnvironment.getApplication(), store);
		Session.initCookieStore(RuntimeEnvironment.getApplication());

		assertEquals(2, Session.cookieStore.getCookies().size());
		for (Cookie c : Session.cookieStore.getCookies()) {
			if (c.getName().equals("JSESSIONID")) {
				assertEquals("abc", c.getValue());
				assertEquals(expiry, c.getExpiryDate());
			} else {
				assertNull(c.getExpiryDate());
			}
		}

		// Saving an empty store and reloading gives zero cookies, so a save replaces what was
		// stored rather than adding to it.
		Session.saveCookieStore(RuntimeEnvironment.getApplication(), new BasicCookieStore());
		Session.initCookieStore(RuntimeEnvironment.getApplication());
		assertEquals(0, Session.cookieStore.getCookies().size());
	}
}
