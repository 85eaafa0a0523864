/*
 * Opens AdViewFull, which shows a dialog while it fetches the full ad list. open() waits for that
 * dialog to be dismissed and then returns the activity. One test checks the list rows built from
 * StubServers' answer. The other sets the system property stubs.adlib.down so the server fails,
 * and tearDown clears the property so later tests reach a working server.
 */
package com.l.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdViewFullTest {

	@Before
	public void setUp() throws Exception {
		StubServers.start();
	}

	@After
	public void tearDown() {
		System.clearProperty("stubs.adlib.down");
	}

	/** Opens the list and lets requestfreshadfull run until the dialog is dismissed (10 s at most). */
	private AdViewFull open() throws InterruptedException {
		AdViewFull full = Robolectric.buildActivity(AdViewFull.class).setup().get();
		// Polls up to 100 times at 100 ms, idling the main looper so the dismissal posted from the
		// fetch can run.
		for (int i = 0; i < 100 && full.dialog.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(full.dialog.isShowing());
		return full;
	}

	@Test
	public void listShowsTheServersAds() throws Exception {
		AdViewFull full = open();
		// The full list is asked for with a POST that carries adtype=2.
		assertTrue(StubServers.requests().stream().anyMatch(r -> r.startsWith("POST") && r.contains("adtype=2")));
		// the stand-in's full list: an image with caption, two texts, an image without caption
		ListAdapter adapter = full.listView.getAdapter();
		assertEquals(4, adapter.getCount());
		assertEquals(View.VISIBLE, full.recordsIndicator.getVisibility());
		// A row for an image ad holds the ImageView as child 0 and its caption as child 1.
		ViewGroup image = (ViewGroup) adapter.getView(0, null, full.listView);
		assertTrue(((ImageView) image.getChildAt(0)).getDrawable() != null);
		assertEquals("Wallpapers every day", ((TextView) image.getChildAt(1)).getText().toString());
		ViewGroup text = (ViewGroup) adapter.getView(1, null, full.listView);
		assertEquals("Call us", ((TextView) text.getChildAt(0)).getText().toString());
		assertEquals("Free advice on 555-0100", ((TextView) text.getChildAt(1)).getText().toString());
		// The image ad without a caption has only its ImageView.
		assertEquals(1, ((ViewGroup) adapter.getView(3, null, full.listView)).getChildCount());
	}

	@Test
	public void serverDownDismissesTheDialogWithoutItems() throws Exception {
		System.setProperty("stubs.adlib.down", "true");
		AdViewFull full = open();
		// On failure no adapter is set and the records indicator stays invisible.
		assertEquals(null, full.listView.getAdapter());
		assertEquals(View.INVISIBLE, full.recordsIndicator.getVisibility());
	}
}
