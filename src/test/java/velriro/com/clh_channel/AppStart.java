/*
 * Launches the app under Robolectric against a BusinessServer from AppHost and saves a picture of
 * the first screen after the launcher. start() runs StartPageActivity and advances the main looper
 * until the application records a started activity. It checks that this is TheInitialActivity,
 * builds it from the same intent and hands it to screenshot(), which lays out the window's decor
 * view and draws it into a PNG. The server is stopped in a finally block whatever the outcome.
 */
package velriro.com.clh_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import businessserver.BusinessServer;
import velriro.com.clh_channel.activity.StartPageActivity;
import velriro.com.clh_channel.activity.TheInitialActivity;

/**
 * The README's start command (not a test: surefire's default includes leave it out): starts the
 * business server stand-in, runs the launcher StartPageActivity until it opens TheInitialActivity,
 * and draws that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		BusinessServer server = AppHost.startServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Robolectric.buildActivity(StartPageActivity.class).setup();
			// MainService reports the connection; the fade runs on the looper's clock
			assertTrue(AppHost.waitFor(() -> {
				// Each poll moves the looper's clock on by 100 ms, so time-driven steps on the
				// launcher keep advancing while waitFor waits.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// peek leaves the intent queued; getNextStartedActivity below then takes it.
				return shadowOf(app).peekNextStartedActivity() != null;
			}, 10000));
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(TheInitialActivity.class.getName(), next.getComponent().getClassName());
			Activity initial = Robolectric.buildActivity(TheInitialActivity.class, next).setup().get();
			AppHost.pump();
			screenshot(initial, "target/start.png");
		} finally {
			server.stop();
		}
	}

	/** Draws the activity's window to a PNG file. */
	static void screenshot(Activity activity, String file) throws Exception {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		// The qualifiers w360dp-h640dp-xhdpi give 720 by 1280 pixels, since xhdpi is two pixels
		// per dp; measuring and laying out at exactly that size gives the decor view the bounds
		// that draw() then fills.
		decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
