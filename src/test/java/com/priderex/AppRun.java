package com.priderex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TabHost;

import com.priderex.activity.MainActivity;
import com.priderex.stub.server.StubServer;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app; not a test (surefire's default patterns skip it). Run:
 * mvn test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 * Against the backend that priderex.host names, or else the stand-in server started here, it
 * opens MainActivity under Robolectric, then each tab's screen from the tab's intent (as the
 * TabHost would), and saves a screenshot of each to target/app-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

	@BeforeClass
	public static void startServer() throws Exception {
		if (System.getProperty("priderex.host") == null) {
			System.setProperty("priderex.host", StubServer.start(0).baseUrl());
		}
		System.out.println("backend " + System.getProperty("priderex.host"));
	}

	@Test
	public void run() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForReplies();
		save(main, "main");
		TabHost tabHost = main.getTabHost();
		for (int i = 0; i < 5; i++) {
			main.setCurrentSelected(i);
			TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
			Intent intent = shadowOf(spec).getContentAsIntent();
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			waitForReplies();
			save(screen, spec.getTag());
		}
	}

	// the replies come on worker threads and are posted to the (paused) main looper
	private static void waitForReplies() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		decor.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String path = "target/app-" + name + ".png";
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + path);
	}
}
