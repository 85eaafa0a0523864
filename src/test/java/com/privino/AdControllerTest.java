/*
 * Tests the com.privino ad classes against StubServers, with the active network reported as Wi-Fi.
 * The gallery screen's AdView2 fetches ads through its AdController, keeps them in TaskDatabase,
 * shows a banner and counts its shows and taps. The other tests cover AdConfigCodec round trips,
 * AdView2's drawing, AdHttpClient's proxy handling, AnimatedGif decoding, AdImageUtil's update
 * notification and AdController.reportAdData. await polls every 50 ms, idling the main looper, and
 * fails after 15 s.
 */
package com.privino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import com.evlenex.beautygirl.MainActivity;
import com.evlenex.beautygirl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		StubServers.start();
	}

	/** A phone's network has a type name; Robolectric's default one has none. */
	private void network(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the name is written into NetworkInfo's field by
		// reflection.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void galleryBannerFetchesStoresShowsCountsAndOpensTappedAd() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Message 2 opens the gallery screen, which holds the AdView2 with id adView.
		activity.myHandler.sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		final AdView2 view = (AdView2) activity.findViewById(R.id.adView);
		await(() -> view.imageView.getDrawable() != null);

		Bitmap banner = ((BitmapDrawable) view.imageView.getDrawable()).getBitmap();
		// The banner bitmap spans the screen width and takes AdManager's default height, 45 px
		// below 480 px of width and 60 px otherwise.
		assertEquals(AdManager.getScreenWidth(), banner.getWidth());
		assertEquals(AdManager.getDefaultAdHeight(), banner.getHeight());
		TaskDatabase db = new TaskDatabase(activity);
		// The three ads the server lists are stored, and their ids are joined with ^.
		assertEquals("1^2^3", db.getAdIdsJoined());
		List<?> rows = db.getTaskSummaries();
		// In these rows getPosX reads the play count and getPosY the click count, as this test and
		// the report test use them; one show gives 1.
		assertEquals(1, (int) ((AdSpec) rows.get(0)).getPosX());
		// initAd was given 1.3, the server names 1.4
		assertEquals(1, notifications().size());

		// A touch down at (5, 5) on the banner counts a click and opens the ad's link.
		view.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(1, (int) ((AdSpec) db.getTaskSummaries().get(0)).getPosY());
		assertEquals("http://shop.example/wallpapers",
				shadowOf(app).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.backbtn).performClick();
		// Back leaves the gallery and stops the banner's controller.
		assertTrue(view.controller.stopped);
	}

	@Test
	public void configRoundTripsThroughCodec() {
		String json = "{\"err\":\"0\",\"ad_require_internal\":\"60\",\"ad_show_internal\":\"10\","
				+ "\"ad_upload_internal\":\"30\",\"max_play_num\":\"\",\"host_ip\":\"\",\"right_bg\":\"http://r/x.png\","
				+ "\"newVerson\":\"1.4\",\"oldVerson\":\"1.3\",\"dlPath\":\"http://d/a.apk\"}";
		String encoded = AdConfigCodec.encodeConfig(json);
		// decodeConfig reverses encodeConfig exactly.
		assertEquals(json, AdConfigCodec.decodeConfig(encoded));
		AdConfig config = AdConfigCodec.parseAdConfig(encoded);
		assertEquals("10", config.getAdShowInternal());
		assertEquals("30", config.getAdUploadInternal());
		// An empty max_play_num gives 5 and an empty host_ip gives ads.example.
		assertEquals(5, config.getMaxPlayNum());
		assertEquals("ads.example", config.getHostIp());
		assertEquals("http://r/x.png", config.getRightBg());
		assertEquals("1.4", config.getNewVersion());
		assertEquals("http://d/a.apk", config.getDlPath());

		// Text that is not an encoded config decodes to null.
		assertNull(AdConfigCodec.decodeConfig("not a config"));
		// a missing key ends the parse: the fields after it keep their defaults
		config = AdConfigCodec.parseAdConfig(AdConfigCodec.encodeConfig(
				"{\"err\":\"0\",\"ad_require_internal\":\"1\",\"ad_show_internal\":\"7\"}"));
		assertEquals("7", config.getAdShowInternal());
		// ad_upload_internal is missing, so parsing stops there, leaving it null and max play
		// count 0.
		assertNull(config.getAdUploadInternal());
		assertEquals(0, config.getMaxPlayNum());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageBannerIsDrawnCentred() {
		AdView2 view = new AdView2(app);
		Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		view.setImage(picture);
		view.layout(0, 0, 30, 30);
		Bitmap screen = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(screen));
		// The 10-px picture is centred in the 30-px view at an offset of (30 - 10) / 2 = 10, so
		// (5, 5) shows the black background and (15, 15) the red picture.
		assertEquals(Color.BLACK, screen.getPixel(5, 5));
		assertEquals(Color.RED, screen.getPixel(15, 15));
	}

	@Test
	public void mobileApnProxyIsDroppedOnWifi() {
		final MatrixCursor apn = new MatrixCursor(new String[] { "proxy", "port" });
		apn.addRow(new Object[] { "127.0.0.1", "9" }); // nothing listens there
		ShadowContentResolver.registerProviderInternal("telephony", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return apn; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		try {
			network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
			// On a mobile network the APN's proxy is used; with nothing listening the post returns
			// "", and the APN cursor is closed.
			assertEquals("", AdHttpClient.postData(app, "act=get&ids="));
			assertTrue(apn.isClosed());
			network(ConnectivityManager.TYPE_WIFI, "WIFI");
			// On Wi-Fi the proxy is dropped, and the request reaches StubServers, whose answer
			// holds "conf".
			assertTrue(AdHttpClient.postData(app, "act=get&ids=").contains("conf"));
		} finally {
			// Cleared in finally, so proxy settings left in the JVM's system properties cannot
			// reach later tests.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void gifFramesComeFromParser() throws Exception {
		// The GIF has two frames, each 320 by 45.
		AnimatedGif gif = AnimatedGif.decode(Files.readAllBytes(Paths.get("stubs/ads/spin.gif")));
		assertEquals(2, gif.getFrameCount());
		Bitmap frame = gif.getCurrentFrame();
		assertEquals(320, frame.getWidth());
		assertEquals(45, frame.getHeight());
		assertEquals(Color.WHITE, frame.getPixel(5, 20));
		assertEquals(Color.RED, frame.getPixel(25, 20));
		gif.nextFrame();
		assertEquals(Color.BLUE, gif.getCurrentFrame().getPixel(5, 20));
		assertEquals(Color.WHITE, gif.getCurrentFrame().getPixel(25, 20));
		gif.nextFrame();
		// nextFrame after the last frame wraps back to the first, the same Bitmap object.
		assertEquals(frame, gif.getCurrentFrame());

		// Bytes that are not a GIF give zero frames instead of an exception.
		assertEquals(0, AnimatedGif.decode("<html>not a picture at all</html>".getBytes()).getFrameCount());
	}

	@Test
	public void updateNotificationOnlyForNewerVersion() {
		String url = "http://ads.example:8090/dl/app-1.4.apk";
		// The same version or an older one posts nothing.
		AdImageUtil.showUpdateNotification(app, "1.3", "1.3", url);
		AdImageUtil.showUpdateNotification(app, "1.3", "1.2", url);
		assertEquals(0, notifications().size());

		AdImageUtil.showUpdateNotification(app, "1.3", "1.4", url);
		// The newer version posts notification 1, with the app's name as ticker and an intent that
		// opens the download URL.
		Notification notification = notifications().getNotification(1);
		assertEquals(app.getString(R.string.app_name), notification.tickerText);
		assertEquals(url, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void reportDropsTasksServerNoLongerRunsAndThosePlayedToMax() throws Exception {
		TaskDatabase db = new TaskDatabase(app);
		// Task 99 is not among the ads the server lists.
		db.insertTask(new AdSpec(99, 0, 0, 0, 1));
		AdController controller = new AdController(app, new AdView2(app));
		// receiveAd appends the server's ads 1, 2 and 3 after 99.
		controller.receiveAd();
		assertEquals("99^1^2^3", db.getAdIdsJoined());
		for (int i = 0; i < 5; i++) {
			db.incrementPlayCount(1); // the server's max_play_num is 5
		}
		db.incrementClickCount(2);

		// The report sends id:plays:clicks entries joined by commas, then drops 99, which the
		// server no longer runs, and 1, which has reached the maximum of 5 plays.
		controller.reportAdData();
		List<String> requests = StubServers.requests();
		assertTrue(requests.get(requests.size() - 1).contains("act=report"));
		assertTrue(requests.get(requests.size() - 1).contains("99:0:0,1:5:0,2:0:1,3:0:0"));
		assertEquals("2^3", db.getAdIdsJoined());
		// The remaining rows' counts are reset after the report, so ad 2's click count is back to
		// 0.
		assertEquals(0, (int) ((AdSpec) db.getTaskSummaries().get(0)).getPosY());
		// an empty host read at run time, as from the config, reaches the default server
		assertTrue(AdHttpClient.postDataToHost(app, new String(""), "act=report&data=").contains("ids"));
	}
}
