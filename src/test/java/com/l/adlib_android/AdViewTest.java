/*
 * Tests the adlib_android banner AdView and its helpers aqueue, util, xparse, requestfreshad and
 * afile. The library's state is static, so setUp empties aqueue, clears AdView.bufferedAd and
 * installs a listener in util.adListenerEx that records each event in heard. Banner tests build
 * AdView inside a plain Activity and use waitFor, which idles the main looper between 100 ms
 * sleeps for up to about 10 s. The other tests cover click actions, XML parsing, the fallback to a
 * default ad and pruning of the file cache.
 */
package com.l.adlib_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		stubs.StubServers.start();
		Context app = RuntimeEnvironment.getApplication();
		// This device id appears in the GetAd request as uid with its dashes dropped,
		// 356938035643809.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35-693803-564380-9");
		// the library's state is static: start each test with no queued or buffered ad
		while (aqueue.getLength() > 0) {
			aqueue.Next();
			aqueue.Deleted();
		}
		AdView.bufferedAd = null;
		util.adListenerEx = new AdListenerEx() {
			public void OnAdReceived(int adId) {
				heard.add("ad " + adId);
			}

			public void OnAdFailed(String error) {
				heard.add("failed " + error);
			}
		};
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void bannerShowsFetchedAdAndTapPostsFeeAndStartsAction() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(activity, 4242, 0xff404040, 0xff000000, 0xffffffff, 255, true);
		activity.setContentView(adView);
		waitFor(() -> adView.getChildCount() > 0);

		// The fetched ad becomes the banner's first child; its first body view has id 256.
		ad shown = (ad) adView.getChildAt(0);
		assertEquals(11, shown.getHead().getAdId());
		image body = (image) shown.findViewById(256);
		assertNotNull(((ImageView) body.getChildAt(0)).getDrawable());
		assertEquals("Wallpapers every day", ((TextView) body.getChildAt(1)).getText().toString());
		assertTrue(heard.contains("ad 11"));
		assertTrue(stubs.StubServers.requests().toString().contains(
				"POST ads.example /AdShowService.asmx/GetAd mid=4242&uid=356938035643809&os=0"));

		body.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/wallpapers", started.getDataString());
		// The fee key comes from util.Encrypt over the ad id, mid and uid; the fee is posted in
		// the background, so the test waits for it.
		String fee = "POST ads.example /AdShowService.asmx/Fee adid=11&key=" + util.Encrypt(11, 4242, 356938035643809L);
		waitFor(() -> stubs.StubServers.requests().contains(fee));
	}

	@Test
	public void bannerOnCdmaPhoneWithoutDeviceIdShowsAdAndLeavesNoLocationListener() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// Without a device id and on a CDMA cell, the request goes out with uid=0.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(activity, 4242, 0, 0, 0, 255, false);
		activity.setContentView(adView);
		waitFor(() -> adView.getChildCount() > 0);
		assertTrue(stubs.StubServers.requests().toString().contains("GetAd mid=4242&uid=0&"));
		// hidden and shown again, as when the app goes to the background and back
		adView.dispatchWindowVisibilityChanged(View.INVISIBLE);
		adView.dispatchWindowVisibilityChanged(View.VISIBLE);
		assertEquals(1, new HashSet<Object>(shadowOf(locations).getLocationUpdateListeners()).size());

		// Replacing the content view detaches the AdView, and its location listener is removed.
		activity.setContentView(new View(activity));
		assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
	}

	/**
	 * A TEXT body whose action and data also serve as its title and message, 10 wide.
	 */
	private static abody body(String action, String data) {
		abody b = new abody();
		b.setType("TEXT");
		b.setTitle(action);
		b.setMessage(data);
		b.setAction(action);
		b.setActionData(data);
		b.setWidth(10);
		return b;
	}

	@Test
	public void clickLaunchesEachActionAndTellsTheQueueOnce() {
		List<abody> bodies = new ArrayList<abody>();
		String[][] actions = { { "web", "" }, { "tel", "5550100" }, { "sms", "" }, { "sms", "5550101" },
				{ "video", "v.example/a.mp4" }, { "audio", "v.example/a.mp3" }, { "web", "www.example.com" } };
		for (String[] a : actions)
			bodies.add(body(a[0], a[1]));
		ahead head = new ahead();
		head.setShowTime(5);
		head.setTurns(2);
		aqueue.Enqueue(new adata(head, bodies));
		// Two ads are queued, and the first, with turns 2, becomes bufferedAd; Next leaves both
		// ads in the queue.
		aqueue.Enqueue(new adata(new ahead(), bodies));
		AdView.bufferedAd = aqueue.Next();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(activity, 7, 0, 0, 0, 255, false);
		activity.setContentView(adView);

		String[] expected = { null, "android.intent.action.DIAL tel:5550100 null",
				"android.intent.action.VIEW null vnd.android-dir/mms-sms",
				"android.intent.action.SENDTO smsto:5550101 null",
				"android.intent.action.VIEW http://v.example/a.mp4 video/*",
				"android.intent.action.VIEW http://v.example/a.mp3 audio/mp3",
				"android.intent.action.VIEW http://www.example.com null" };
		for (int i = 0; i < expected.length; i++) {
			// Body views take ids 256, 257 and so on, in list order.
			adView.findViewById(256 + i).performClick();
			Intent it = shadowOf(activity).getNextStartedActivity();
			assertEquals(expected[i], it == null ? null : it.getAction() + " " + it.getDataString() + " " + it.getType());
			// only the first launched click takes the ad out of the queue
			assertEquals(i == 0 ? 2 : 1, aqueue.getLength());
		}
		// Clicking the buffered ad leaves it marked as in the buffer.
		assertTrue(AdView.bufferedAd.getInBuffer());
	}

	@Test
	public void headAndBodyParse() {
		ahead head = xparse.ParserXmlAdHead("<?xml version=\"1.0\"?><adhead xmlns=\"http://tempuri.org/\"><adid>4</adid>"
				+ "<showtime>9</showtime><turns>101</turns><adtype>1</adtype><uri>http://ads.example/ads/x.xml</uri>"
				+ "<lastposition>3</lastposition></adhead>");
		// The head's toString lists its fields in this fixed order.
		assertEquals("adid:4 showtime:9 turns:101 adtype:1 uri:http://ads.example/ads/x.xml lastposition:3", head.toString());
		// A different root element, or an unclosed element, gives null instead of a partial head.
		assertNull(xparse.ParserXmlAdHead("<other/>"));
		assertNull(xparse.ParserXmlAdHead("<adhead><adid>4</adhead>"));

		// The escaped &amp; inside feeuri is read back as a plain &.
		List bodies = xparse.ParserXmlAdBody("<aditems><aditem><type>IMG</type><content>iVBO</content>"
				+ "<footercaption>cap</footercaption><feeuri>http://f.example/Fee?a=1&amp;key=</feeuri><action>tel</action>"
				+ "<actdata>123</actdata><width>60</width></aditem><aditem><type>TEXT</type><title>T</title>"
				+ "<message>M</message><width>40</width></aditem></aditems>");
		assertEquals(2, bodies.size());
		abody img = (abody) bodies.get(0), txt = (abody) bodies.get(1);
		assertEquals("IMG iVBO cap http://f.example/Fee?a=1&key= tel 123 60", img.getType() + " " + img.getContent() + " "
				+ img.getFooterCaption() + " " + img.getFeeUri() + " " + img.getAction() + " " + img.getActionData() + " " + img.getWidth());
		assertEquals("TEXT T M 40", txt.getType() + " " + txt.getTitle() + " " + txt.getMessage() + " " + txt.getWidth());
		// A non-numeric width makes the whole body parse return null.
		assertNull(xparse.ParserXmlAdBody("<aditems><aditem><width>wide</width></aditem></aditems>"));
	}

	@Test
	public void serverDownFallsBackToSavedDefaultAd() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Handler handler = new Handler(Looper.getMainLooper());
		// run() is called directly on the test thread, so the static context, handler and location
		// manager it uses are set by hand.
		requestfreshad.context = app;
		requestfreshad.handler = handler;
		requestfreshad.locationManager = new locationmanager(app);
		// the first ad the stand-in gives has turns >= 100: it is kept as the default ad
		new requestfreshad().run();
		assertEquals("welcome", util.getSettingsparams(app, "filename"));
		assertEquals(1, aqueue.getLength());
		aqueue.Next();
		aqueue.Deleted();
		// The queue, message 200 and heard are cleared, so the down run below is judged alone.
		handler.removeMessages(200);
		heard.clear();
		System.setProperty("stubs.adlib.down", "true");
		try {
			new requestfreshad().run();
			assertTrue(handler.hasMessages(200));
			// With the server down, the listener first hears the 503 failure and then the saved
			// default ad 11.
			assertEquals("[failed 503, ad 11]", heard.toString());
			adata def = aqueue.Next();
			// The re-queued default ad is flagged def and carries turns 1.
			assertEquals("def 11 1", def.getAdHead().getDef() + " " + def.getAdHead().getAdId() + " " + def.getAdHead().getTurns());
			assertEquals("Wallpapers every day", ((abody) def.getAdBody().get(0)).getFooterCaption());
			// with an ad already queued the default ad is not queued again
			new requestfreshad().run();
			// A third run with the default ad still queued leaves the queue length at 1.
			assertEquals(1, aqueue.getLength());
		} finally {
			System.clearProperty("stubs.adlib.down");
		}
	}

	@Test
	public void cacheKeepsTenAdFilesDroppingTheOldest() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// Points the ad cache at the app's files directory, where the files below are created.
		config.filesDir = dir.getPath();
		for (int i = 0; i < 10; i++) {
			File f = new File(dir, "a" + i + ".ad");
			f.createNewFile();
			// a3 gets the oldest time (1,000,000 ms against 10,000,000 and more for the rest), so
			// it is the one dropped when an eleventh file comes in.
			f.setLastModified(1000000L * (i == 3 ? 1 : 10 + i));
		}
		// A .default file sits beside the ten .ad files and must survive the pruning.
		new File(dir, "a3.default").createNewFile();
		afile.getFiles();
		afile.setFile("new.ad");
		assertFalse(new File(dir, "a3.ad").exists());
		assertNull(afile.contains("a3"));
		assertTrue(new File(dir, "a3.default").exists());
		// The query " NEW " still finds an entry once new.ad has been added.
		assertNotNull(afile.contains(" NEW "));
		assertNotNull(afile.contains("a0"));
	}
}
