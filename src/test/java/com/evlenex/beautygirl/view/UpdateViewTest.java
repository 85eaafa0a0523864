/*
 * Exercises the update job. Message 3 switches MainActivity to a screen with a text and a progress
 * bar. The job then downloads a picture list and the pictures over HTTP and returns to
 * WelcomeView. The no-argument update() uses the list that StubServers serves. update(String)
 * starts a loopback HttpServer and a default ProxySelector that routes only /photoUrl.xml through
 * it, so the list is replaced while the pictures still come from StubServers.
 */
package com.evlenex.beautygirl.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenex.beautygirl.MainActivity;
import com.evlenex.beautygirl.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update job against the photo server stand-in, reached through the welcome menu's message. */
@RunWith(RobolectricTestRunner.class)
public class UpdateViewTest {

	private MainActivity app;
	private File folder;
	private TextView text;
	private ProgressBar progress;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Started before the activity is built, so the job's requests find it listening.
		stubs.StubServers.start();
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		folder = new File(Environment.getExternalStorageDirectory(), MainActivity.document);
	}

	/** Taps update (WelcomeView's message 3) and runs the app until it is back on the welcome menu. */
	private void update() throws InterruptedException {
		// handleMessage runs the message at once instead of queuing it, so the update screen's
		// widgets exist when they are looked up on the next lines.
		app.myHandler.handleMessage(app.myHandler.obtainMessage(3));
		text = (TextView) app.findViewById(R.id.textView);
		progress = (ProgressBar) app.findViewById(R.id.progressBar);
		// The download runs off the main thread, so the loop sleeps 20 ms and idles the looper up
		// to 500 times, about 10 s in all, until WelcomeView is back; the assertion below fails if
		// it never returns.
		for (int i = 0; i < 500 && !(((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0) instanceof WelcomeView); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0) instanceof WelcomeView);
	}

	private int pictureRequests() {
		int n = 0;
		for (String request : stubs.StubServers.requests()) {
			// Counts only picture fetches, entries of the form "GET photos.example /new<digit>.png
			// ...", so list requests and other hosts are left out.
			n += request.matches("GET photos.example /new\\d\\.png .*") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void updateSavesNewPicturesStoresVersionThenFindsItUpToDate() throws Exception {
		update();
		assertEquals("下载完毕", text.getText().toString());
		assertEquals(100, progress.getProgress());
		for (String name : new String[] { "new1.png", "new2.png", "new3.png" }) {
			// Each saved file decodes to a 240-px-wide bitmap, which shows the bytes written are
			// the picture itself.
			assertEquals(240, BitmapFactory.decodeFile(new File(folder, name).getPath()).getWidth());
		}
		assertFalse(app.getVersion().isEmpty());
		// After a full update the stored version equals MainActivity.updatetime.
		assertEquals(MainActivity.updatetime, app.getVersion());

		int fetched = pictureRequests();
		// A second update with the same version ends at progress 0 and adds no picture requests to
		// the log.
		update();
		assertEquals("图片库已是最新的，无需更新", text.getText().toString());
		assertEquals(0, progress.getProgress());
		assertEquals(fetched, pictureRequests());
	}

	@Test
	public void heldNameIsKeptAndNameLeavingTheFolderIsNotWritten() throws Exception {
		byte[] held = "held".getBytes(StandardCharsets.UTF_8);
		folder.mkdirs();
		// A file already in the folder under a listed name; the update must leave its bytes
		// untouched.
		Files.write(new File(folder, "new1.png").toPath(), held);
		update("<photos><version time=\"t1\"/>"
				+ "<image id=\"1\"><name>new1.png</name><url>http://photos.example/new1.png</url></image>"
				+ "<image id=\"2\"><name>../x.png</name><url>http://photos.example/new2.png</url></image></photos>");
		assertArrayEquals(held, Files.readAllBytes(new File(folder, "new1.png").toPath()));
		// The name "../x.png" would point outside the folder; nothing is written there, so the
		// folder ends with one file, yet progress reaches 100 and the version is stored.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "x.png").exists());
		assertEquals(1, folder.list().length);
		assertEquals(100, progress.getProgress());
		assertEquals("t1", app.getVersion());
	}

	@Test
	public void unreadableListOrMissingPictureEndsUpdateWithoutStoringVersion() throws Exception {
		// The name element is closed by </url>, so the list cannot be parsed; the job shows its
		// failure text and toast and stores no version.
		update("<photos><version time=\"t1\"/><image id=\"1\"><name>new1.png</url></image></photos>");
		assertEquals("更新失败", text.getText().toString());
		assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", app.getVersion());

		// the last picture is not on the server: the ones before it are kept, the version is not
		update("<photos><version time=\"t1\"/>"
				+ "<image id=\"1\"><name>new1.png</name><url>http://photos.example/new1.png</url></image>"
				+ "<image id=\"2\"><name>gone.png</name><url>http://photos.example/gone.png</url></image></photos>");
		assertEquals("更新失败", text.getText().toString());
		// One picture of two was saved before the second request failed, so progress stops at 1 of
		// 2, which is 50.
		assertEquals(50, progress.getProgress());
		assertTrue(new File(folder, "new1.png").isFile());
		assertFalse(new File(folder, "gone.png").exists());
		assertEquals("", app.getVersion());
	}

	/** Runs update() with the list from a server of this test; the pictures come from the stand-in. */
	private void update(final String xml) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer list = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		list.createContext("/", exchange -> {
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		list.start();
		// The list server also acts as the HTTP proxy: a proxied request reaches its "/" context,
		// which answers every path with the given XML.
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, list.getAddress());
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only the list's path goes through the proxy; picture URLs go straight to
				// StubServers.
				return Collections.singletonList(uri.getPath().equals("/photoUrl.xml") ? proxy : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			update();
		} finally {
			// Restored in finally, so later tests never see this selector even when update()
			// fails; stop(0) closes the server without waiting.
			ProxySelector.setDefault(old);
			list.stop(0);
		}
	}
}
