package com.priderex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.priderex.core.CreateData;
import com.priderex.core.Global;
import com.priderex.core.Urls;
import com.priderex.model.User;
import com.priderex.stub.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

/**
 * Shared set-up of the job tests: the stand-in server runs once per JVM on a free port and
 * priderex.host points the app at it; no user is logged in at the start of a test.
 */
public abstract class AppTestCase {

	@Before
	public void pointAppAtServer() {
		if (System.getProperty("priderex.host") == null) {
			System.setProperty("priderex.host", StubServer.start(0).baseUrl());
		}
		Global.setUser(null);
		StubServer.failing.clear();
	}

	/**
	 * Lets replies and images still on their way land while this test's activities live, then closes
	 * every window still open, so that a late reply or countdown tick finds none to lay out while
	 * Robolectric sets up the next test.
	 */
	@After
	public void settle() throws InterruptedException {
		for (int quiet = 0, i = 0; quiet < 10 && i < 40; i++) {
			Thread.sleep(50);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/** Runs the main looper until the condition holds (the app's replies arrive on it), 15 s at most. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(30);
			}
			assertTrue("timed out waiting", condition.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Sends one request to the server as the app would, and returns the reply body. */
	protected static String post(String url, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/** Logs in through the server's login action and the app's own parser, as LoginActivity does. */
	protected static User loginAs(String userName, String password) throws Exception {
		User user = CreateData.getUser(post(Urls.LOGIN, "username", userName, "password", password, "dosubmit", "1"));
		user.setPassword(Global.pwdDigest(userName, password));
		Global.setUser(user);
		return user;
	}
}
