package com.l.adlib_android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l.adlib_android.AdView;
import com.l.adlib_android.AdViewFull;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServers;

/**
 * The library's example: an embedding app's part under Robolectric, the Android host here, with the
 * ad server stand-in. It puts an AdView in an activity and opens AdViewFull, then saves a PNG of
 * each screen and prints the texts it shows.
 */
public class Example {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(App.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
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
			DisplayMetrics display = activity.getResources().getDisplayMetrics();
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File file = new File("target/example/" + name + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== " + name + ": " + file);
			texts(decor);
		}

		private void texts(View view) {
			if (!view.isShown()) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("text: " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
