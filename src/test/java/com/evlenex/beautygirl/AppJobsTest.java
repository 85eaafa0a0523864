/*
 * Drives MainActivity through the same handler messages WelcomeView sends for its tapped regions,
 * under Robolectric with external storage reported as mounted. Each test builds a fresh activity
 * in setUp, posts a message with tap(), and then checks several things: the picture folder on
 * external storage, the views the job shows, the bitmap handed to WallpaperManager, and the return
 * to WelcomeView after back is pressed.
 */
package com.evlenex.beautygirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evlenex.beautygirl.view.WelcomeView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gallery, random, about and wallpaper-changed jobs, reached through the welcome menu's messages. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	private MainActivity app;
	private File folder;

	@Before
	public void setUp() {
		// Storage must read as mounted before the activity is built, because the picture folder
		// lives under external storage; one test switches it to unmounted partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		folder = new File(Environment.getExternalStorageDirectory(), MainActivity.document);
	}

	/** Sends the message WelcomeView sends for a tapped region and lets the main looper run. */
	private void tap(int what) {
		app.myHandler.sendEmptyMessage(what);
		// sendEmptyMessage only queues the message, so the looper is idled to make the job run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View content() {
		// The first child of the content frame is the view last given to setContentView, so it
		// tells which screen is showing.
		return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Bitmap wallpaper() {
		return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void galleryCopiesPicturesSetsWallpaperAndFreesCacheOnBack() {
		tap(2);
		// On a fresh install the gallery job fills the folder with twelve files, the last named
		// img012.jpg.
		assertEquals(12, folder.list().length);
		assertTrue(new File(folder, "img012.jpg").length() > 0);
		assertEquals(12, app.galleryFlow.getAdapter().getCount());
		Bitmap shown = app.dataCache.get(0);
		assertNotNull(shown);
		assertNotNull(app.background);

		app.setbackgroundbtn.performClick();
		assertNotNull(wallpaper());

		app.backbtn.performClick();
		// Back recycles the cached bitmaps and empties dataCache, so a bitmap taken from the cache
		// before back must now report recycled.
		assertTrue(shown.isRecycled());
		assertTrue(app.dataCache.isEmpty());
		assertTrue(content() instanceof WelcomeView);
	}

	@Test
	public void randomOnFreshInstallShowsAPictureOfTheFolder() {
		assertFalse(folder.exists());
		tap(4);
		assertEquals(12, folder.list().length);
		assertEquals(View.VISIBLE, app.imageView.getVisibility());
		assertNotNull(app.background);

		app.setbackgroundbtn.performClick();
		assertNotNull(wallpaper());

		app.backbtn.performClick();
		assertTrue(content() instanceof WelcomeView);
	}

	@Test
	public void galleryAndRandomOpenOnAnEmptyFolderOrWithNoCard() {
		folder.mkdirs();
		tap(4);
		// A folder that exists but holds no pictures leaves background null instead of failing.
		assertEquals(null, app.background);
		tap(2);
		assertEquals(0, app.galleryFlow.getAdapter().getCount());

		// With storage unmounted, random still shows its image view and the gallery opens with an
		// empty adapter.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(4);
		assertEquals(View.VISIBLE, app.imageView.getVisibility());
		tap(2);
		assertEquals(0, app.galleryFlow.getAdapter().getCount());
	}

	@Test
	public void aboutClosesTheApp() {
		tap(5);
		assertTrue(app.isFinishing());
	}

	@Test
	public void wallpaperChangedBroadcastShowsToast() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// The activity's receiver for the wallpaper broadcast answers with this toast; idling lets
		// the receiver run.
		assertEquals("桌面壁纸设置成功！", ShadowToast.getTextOfLatestToast());
	}
}
