package com.privino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
		// a phone's network has a type name; Robolectric's default one has none
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		StubServers.start();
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
		activity.myHandler.sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		final AdView2 view = (AdView2) activity.findViewById(R.id.adView);
		await(() -> view.imageView.getDrawable() != null);

		Bitmap banner = ((BitmapDrawable) view.imageView.getDrawable()).getBitmap();
		assertEquals(AdManager.getScreenWidth(), banner.getWidth());
		assertEquals(AdManager.getDefaultAdHeight(), banner.getHeight());
		TaskDatabase db = new TaskDatabase(activity);
		assertEquals("1^2^3", db.getAdIdsJoined());
		List<?> rows = db.getTaskSummaries();
		assertEquals(1, (int) ((AdSpec) rows.get(0)).getPosX());
		// initAd was given 1.3, the server names 1.4
		assertEquals(1, notifications().size());

		view.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(1, (int) ((AdSpec) db.getTaskSummaries().get(0)).getPosY());
		assertEquals("http://shop.example/wallpapers",
				shadowOf(app).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.backbtn).performClick();
		assertTrue(view.controller.stopped);
	}

	@Test
	public void configRoundTripsThroughCodec() {
		String json = "{\"err\":\"0\",\"ad_require_internal\":\"60\",\"ad_show_internal\":\"10\","
				+ "\"ad_upload_internal\":\"30\",\"max_play_num\":\"\",\"host_ip\":\"\",\"right_bg\":\"http://r/x.png\","
				+ "\"newVerson\":\"1.4\",\"oldVerson\":\"1.3\",\"dlPath\":\"http://d/a.apk\"}";
		String encoded = AdConfigCodec.encodeConfig(json);
		assertEquals(json, AdConfigCodec.decodeConfig(encoded));
		AdConfig config = AdConfigCodec.parseAdConfig(encoded);
		assertEquals("10", config.getAdShowInternal());
		assertEquals("30", config.getAdUploadInternal());
		assertEquals(5, config.getMaxPlayNum());
		assertEquals("http://ads.example", config.getHostIp());
		assertEquals("http://r/x.png", config.getRightBg());
		assertEquals("1.4", config.getNewVersion());
		assertEquals("http://d/a.apk", config.getDlPath());

		assertNull(AdConfigCodec.decodeConfig("not a config"));
		// a missing key ends the parse: the fields after it keep their defaults
		config = AdConfigCodec.parseAdConfig(AdConfigCodec.encodeConfig(
				"{\"err\":\"0\",\"ad_require_internal\":\"1\",\"ad_show_internal\":\"7\"}"));
		assertEquals("7", config.getAdShowInternal());
		assertNull(config.getAdUploadInternal());
		assertEquals(0, config.getMaxPlayNum());
	}

	@Test
	public void gifFramesComeFromParser() throws Exception {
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
		assertEquals(frame, gif.getCurrentFrame());

		assertEquals(0, AnimatedGif.decode("<html>not a picture at all</html>".getBytes()).getFrameCount());
	}

	@Test
	public void updateNotificationOnlyForNewerVersion() {
		String url = "http://ads.example:8090/dl/app-1.4.apk";
		AdImageUtil.showUpdateNotification(app, "1.3", "1.3", url);
		AdImageUtil.showUpdateNotification(app, "1.3", "1.2", url);
		assertEquals(0, notifications().size());

		AdImageUtil.showUpdateNotification(app, "1.3", "1.4", url);
		Notification notification = notifications().getNotification(1);
		assertEquals(app.getString(R.string.app_name), notification.tickerText);
		assertEquals(url, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void reportDropsTasksServerNoLongerRunsAndThosePlayedToMax() throws Exception {
		TaskDatabase db = new TaskDatabase(app);
		db.insertTask(new AdSpec(99, 0, 0, 0, 1));
		AdController controller = new AdController(app, new AdView2(app));
		controller.receiveAd();
		assertEquals("99^1^2^3", db.getAdIdsJoined());
		for (int i = 0; i < 5; i++) {
			db.incrementPlayCount(1); // the server's max_play_num is 5
		}
		db.incrementClickCount(2);

		controller.reportAdData();
		List<String> requests = StubServers.requests();
		assertTrue(requests.get(requests.size() - 1).contains("act=report"));
		assertTrue(requests.get(requests.size() - 1).contains("99:0:0,1:5:0,2:0:1,3:0:0"));
		assertEquals("2^3", db.getAdIdsJoined());
		assertEquals(0, (int) ((AdSpec) db.getTaskSummaries().get(0)).getPosY());
	}
}
