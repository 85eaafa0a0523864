package com.evlenex.beautygirl.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenex.beautygirl.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServers;

/**
 * Starts the app as its users do: MainActivity under Robolectric, the Android host here, with the
 * phone's part that Robolectric leaves out (SD card mounted, a device id, a named wifi network, the
 * stand-in servers, the WALLPAPER_CHANGED broadcast). Each argument is a tap: "x,y" touches that
 * screen point, any other word clicks the view of that id name. After the start and after each tap the main looper and the
 * app's threads run for a while, then the screen is saved as a PNG and its texts, toasts, opened links,
 * the stand-in servers' requests and the app's notifications printed.
 */
public class Start {

	/** The requests and notifications printed so far. */
	private static int requests = 0;
	/**
	 * Notifications already printed, so report prints each posted notification only once however
	 * often it is called.
	 */
	private static final Set<Notification> notifications = new HashSet<Notification>();

	public static void main(String[] args) {
		// JUnitCore builds Phone itself, so the taps reach it through a system property: joined by
		// spaces here, split again in Phone.run.
		System.setProperty("start.taps", String.join(" ", args));
		run(Phone.class);
	}

	/** Runs a Robolectric class as a program: its failures printed, the exit code set. */
	public static void run(Class<?> program) {
		Result result = new JUnitCore().run(program);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Saves the screen as a PNG and prints the texts it shows. */
	public static void save(View decor, File file) throws IOException {
		// Sized to the laid-out window. A window of width or height 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The file is always built with a parent folder, so the first save creates target/screens.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
		texts(decor);
	}

	/** Prints the texts (and progress) of the views shown. */
	public static void texts(View view) {
		// isShown also needs every ancestor to be visible, so a hidden group's whole subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		// An indeterminate bar's progress means nothing, so it is left out.
		if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			System.out.println("progress: " + ((ProgressBar) view).getProgress());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Prints the links opened, then the requests the stand-in servers took and the notifications posted since the last call. */
	public static void report(Application app) {
		// getNextStartedActivity takes each intent off the queue, so every link is printed only
		// once.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("opened: " + intent);
		}
		List<String> all = StubServers.requests();
		// Server threads add to the list while this loop reads it. A synchronizedList locks on
		// itself, so this holds them off until the loop ends.
		synchronized (all) {
			// requests carries on from the last call. The list only grows, so nothing is printed
			// twice.
			for (; requests < all.size(); requests++) {
				String request = all.get(requests).trim().replace('\n', ' ');
				// Cut to 200 characters: a 350-character request prints its first 200 and then
				// "...".
				System.out.println("request: " + (request.length() > 200 ? request.substring(0, 200) + "..." : request));
			}
		}
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (notifications.add(notification)) {
				System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
	}

	/**
	 * NATIVE graphics, so decor.draw paints real pixels into the saved PNG.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Phone {
		private Application app;
		private int toasts = 0;
		private int screens = 0;

		@Test
		public void run() throws Exception {
			app = RuntimeEnvironment.getApplication();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // null under Robolectric
			shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
			StubServers.start();
			Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
			show(activity, "start");
			// Set by main. If Phone runs without main, getProperty gives null and trim throws.
			String taps = System.getProperty("start.taps").trim();
			// "".split gives one empty word, hence the empty array when there are no taps.
			for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
				if (activity.isFinishing()) {
					break;
				}
				Bitmap wallpaper = wallpaper();
				// Only whole non-negative numbers count as a point. "12.5,3" is taken as an id
				// name.
				if (tap.matches("\\d+,\\d+")) {
					String[] xy = tap.split(",");
					touch(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				} else {
					// The word must be an id name of the app's package. getIdentifier gives 0 for
					// an unknown name, and then no view is found to click.
					int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
					activity.findViewById(id).performClick();
				}
				settle();
				// A different bitmap object after the tap counts as a change. The broadcast is
				// sent here because Robolectric does not send it.
				if (wallpaper() != wallpaper) {
					app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
					settle();
				}
				show(activity, tap);
			}
		}

		private Bitmap wallpaper() {
			return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		}

		private void touch(Activity activity, float x, float y) {
			View decor = activity.getWindow().getDecorView();
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				// Down and up at the same instant make a tap, not a long press. x and y are window
				// pixels, as in the saved PNG.
				MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
				decor.dispatchTouchEvent(event);
				event.recycle();
			}
		}

		/** Lets the main looper and the app's own threads run for three seconds. */
		private void settle() throws InterruptedException {
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
		}

		private void show(Activity activity, String tap) throws Exception {
			System.out.println("== after " + tap);
			if (activity.isFinishing()) {
				System.out.println("the app has closed");
			} else {
				// For example, the third screen, after tap "120,340", is "03-120_340.png" under
				// start.out (default target/screens). screens counts only the screens saved.
				save(activity.getWindow().getDecorView(), new File(System.getProperty("start.out", "target/screens"),
						String.format("%02d-%s.png", ++screens, tap.replace(',', '_'))));
			}
			// The toast count never goes down. Only the latest text is printed, so if one step
			// shows two toasts, the first is not printed.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			report(app);
		}
	}
}
