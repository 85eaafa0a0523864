/*
 * Checks the welcome menu's drawing, with native graphics so that pixels reflect what was really
 * drawn. The first test renders WelcomeView into a screen-sized bitmap and compares the top-left
 * pixel of each button bitmap with the pixel at that button's destination rectangle. The second
 * test drives WelcomeSurfaceView's surface callbacks with a holder whose lockCanvas counts frames
 * and draws into a bitmap. It expects frames while the surface lives and none after
 * surfaceDestroyed.
 */
package com.evlenex.beautygirl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evlenex.beautygirl.MainActivity;
import com.evlenex.beautygirl.R;
import com.evlenex.beautygirl.WelcomeSurfaceView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeViewTest {

	@Test
	public void appStartsOnFullScreenWelcomeMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WelcomeView menu = (WelcomeView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// The bitmap takes the activity's width and height fields, the size the menu lays itself
		// out for.
		Bitmap screen = Bitmap.createBitmap(activity.width, activity.height, Bitmap.Config.ARGB_8888);
		menu.draw(new Canvas(screen));
		// the logo on top, the start button below it on the left, update, random and about on the right
		assertEquals(menu.logo.getPixel(1, 1), screen.getPixel(1, 1));
		assertEquals(menu.startbtn_normal.getPixel(1, 1), screen.getPixel(1, menu.start_dst.top + 1));
		assertEquals(menu.updatebtn_normal.getPixel(1, 1), screen.getPixel(menu.update_dst.left + 1, menu.update_dst.top + 1));
		assertEquals(menu.random_normal.getPixel(1, 1), screen.getPixel(menu.random_dst.left + 1, menu.random_dst.top + 1));
		assertEquals(menu.about_normal.getPixel(1, 1), screen.getPixel(menu.about_dst.left + 1, menu.about_dst.bottom - 2));
		// The about button sits flush with the bottom edge of the screen.
		assertEquals(activity.height, menu.about_dst.bottom);
	}

	@Test
	public void surfaceMenuIsDrawnWhileItsSurfaceLives() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Bitmap screen = Bitmap.createBitmap(activity.width, activity.height, Bitmap.Config.ARGB_8888);
		final AtomicInteger frames = new AtomicInteger();
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			public Canvas lockCanvas(Rect dirty) {
				frames.incrementAndGet();
				return new Canvas(screen);
			}
		};
		WelcomeSurfaceView menu = new WelcomeSurfaceView(activity, activity);
		// surfaceCreated then surfaceChanged with the full size is the order the platform calls
		// them in, and drawing is expected to start from these calls.
		menu.surfaceCreated(holder);
		menu.surfaceChanged(holder, 0, activity.width, activity.height);
		// Waits up to 100 times 50 ms for at least three frames.
		for (int i = 0; i < 100 && frames.get() < 3; i++) {
			Thread.sleep(50);
		}
		menu.surfaceDestroyed(holder);
		assertTrue(frames.get() >= 3);
		// The logo drawable's top-left pixel lands at (1, 1) of the surface.
		assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo).getPixel(1, 1), screen.getPixel(1, 1));
		int drawn = frames.get();
		// After surfaceDestroyed, 300 ms pass without a new lockCanvas, so the drawing loop has
		// stopped.
		Thread.sleep(300);
		assertEquals(drawn, frames.get());
	}
}
