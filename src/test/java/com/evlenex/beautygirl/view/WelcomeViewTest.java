package com.evlenex.beautygirl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evlenex.beautygirl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeViewTest {

	@Test
	public void appStartsOnFullScreenWelcomeMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WelcomeView menu = (WelcomeView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		Bitmap screen = Bitmap.createBitmap(activity.width, activity.height, Bitmap.Config.ARGB_8888);
		menu.draw(new Canvas(screen));
		// the logo on top, the start button below it on the left, update, random and about on the right
		assertEquals(menu.logo.getPixel(1, 1), screen.getPixel(1, 1));
		assertEquals(menu.startbtn_normal.getPixel(1, 1), screen.getPixel(1, menu.start_dst.top + 1));
		assertEquals(menu.updatebtn_normal.getPixel(1, 1), screen.getPixel(menu.update_dst.left + 1, menu.update_dst.top + 1));
		assertEquals(menu.random_normal.getPixel(1, 1), screen.getPixel(menu.random_dst.left + 1, menu.random_dst.top + 1));
		assertEquals(menu.about_normal.getPixel(1, 1), screen.getPixel(menu.about_dst.left + 1, menu.about_dst.bottom - 2));
		assertEquals(activity.height, menu.about_dst.bottom);
	}
}
