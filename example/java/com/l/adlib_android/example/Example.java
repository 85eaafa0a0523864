package com.l.adlib_android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evlenex.beautygirl.start.Start;
import com.l.adlib_android.AdView;
import com.l.adlib_android.AdViewFull;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServers;

/**
 * The library's example: an embedding app's part under Robolectric, the Android host here, with the
 * ad server stand-in. It puts an AdView in an activity, taps its banner and opens AdViewFull; it saves
 * a PNG of each screen and prints the texts it shows, what opened and the requests the stand-in took.
 */
public class Example {

	public static void main(String[] args) {
		Start.run(App.class);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class App {

		@Test
		public void run() throws Exception {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
					.setDeviceId("860000000000003");
			StubServers.start();

			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			final AdView adView = new AdView(activity);
			activity.setContentView(adView);
			settle(() -> adView.getChildCount() > 0);
			show(activity, "adview");

			System.out.println("== tap on the banner");
			adView.getCurrentView().findViewById(256).performClick(); // the body view on screen
			settle(() -> String.valueOf(StubServers.requests()).contains("/Fee"));
			Start.report(RuntimeEnvironment.getApplication());

			AdViewFull full = Robolectric.buildActivity(AdViewFull.class).setup().get();
			settle(() -> !ShadowDialog.getLatestDialog().isShowing());
			show(full, "adviewfull");
		}

		/** Lets the main looper and the library's threads run until done holds, ten seconds at most. */
		private void settle(BooleanSupplier done) throws InterruptedException {
			for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}

		private void show(Activity activity, String name) throws Exception {
			System.out.println("== " + name);
			Start.save(activity.getWindow().getDecorView(), new File("target/example/" + name + ".png"));
			Start.report(RuntimeEnvironment.getApplication());
		}
	}
}
