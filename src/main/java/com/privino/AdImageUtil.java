/*
 * Builds and caches the bitmaps an ad banner shows, and posts update notifications. Banner images
 * are drawn on a canvas sized from AdManager's screen width and ad height, with the text wrapped
 * onto two lines and a remote image from downloadBitmap drawn at the right edge. Bitmaps are
 * cached as PNG files in an aiwancache folder on external storage. For a round trip to work,
 * saveBitmapCache and loadCachedBitmap must derive the same file name from the package name and
 * key. Failures in the public methods are caught and show up as a null result or no action.
 */
package com.privino;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import com.evlenex.beautygirl.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdImageUtil {

	// 加载图片缓存
	public static Bitmap loadCachedBitmap(Context context, String filename) {
		Bitmap iBmp = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bArray = null;
		try {

			bArray = new ByteArrayOutputStream();
			// The file name mangles the package name: dots become underscores, then each c becomes
			// l and each o becomes v, followed by the key and .ce; package ab.co with key icon
			// gives ab_lvicon.ce.
			File cacheFile = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/aiwancache/"
					+ context.getPackageName().replace(".", "_").replace("c",
							"l").replace("o", "v") + filename + ".ce");
			// Rejects keys whose resolved path leaves the cache directory; the finally block still
			// runs on this early return.
			if (!isInCacheDir(cacheFile)) {
				return null;
			}
			fis = new FileInputStream(cacheFile);

			// The whole file is read into memory in 1 KB chunks before decoding, so an exception
			// mid-read skips decoding and leaves the result null.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer)) != -1) {
				bArray.write(buffer, 0, length);
			}
			byte[] realData = bArray.toByteArray();
			iBmp = BitmapFactory.decodeByteArray(realData, 0, realData.length);
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				bArray.close();
				System.gc();
			} catch (IOException e) { // NOPMD
			}
		}

		return iBmp;
	}

	// 合成广告条
	public static Bitmap drawAdBanner(Bitmap bkBmp, Bitmap iconBmp,
			String infoText, String ImgUrl) {
		Bitmap retBitmap = null;
		Bitmap ExBitmap = null;
		// Both the background and the icon are required; otherwise nothing is drawn and null is
		// returned.
		if (bkBmp == null || iconBmp == null) {
			return retBitmap;
		}
		if ("".equals(infoText)) {
			infoText = "\u7231\u73a9\u5e7f\u544a\uff0c\u7ed9\u4f60\u4e0d\u4e00\u6837\u7684\u5e7f\u544a\u4f53\u9a8c";
		}
		try {

			// The canvas matches the banner size reported by AdManager, and the background is
			// drawn unscaled at the top-left corner.
			int adWidth = AdManager.getScreenWidth();
			int adHeight = AdManager.getDefaultAdHeight();

			retBitmap = Bitmap.createBitmap(adWidth, adHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(retBitmap);
			canvas.drawBitmap(bkBmp, 0, 0, null);
			int infoLength = infoText.length();

			Paint painter = new Paint();
			painter.setColor(AdManager.getAdStyle());
			painter.setAlpha(255);

			Bitmap iBmp = null;
			// A banner exactly 45 pixels high gets a 40x40 icon and 15-pixel text starting at x
			// 50; any other height gets a 56x56 icon and 16-pixel text at x 59.
			if (adHeight == 45) {
				iBmp = Bitmap.createScaledBitmap(iconBmp, 40, 40, false);
				canvas.drawBitmap(iBmp, 1, 3, null);

				painter.setTextSize(15);

				// 短屏幕
				if (adWidth < 330) {

					// Screens under 330 pixels wide split after 16 characters, and text over 30 is
					// cut to 30 plus one appended character, so a 40-character text draws
					// characters 0–15 at y 19 and 16–30 at y 38.
					if (infoLength > 16) {
						if (infoLength > 30) {
							infoText = infoText.substring(0, 30) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 16), 50, 19,
								painter);
						canvas.drawText(
								infoText.substring(16, infoText.length()), 50,
								38, painter);
					} else {
						canvas.drawText(infoText, 50, 26, painter);
					}
				} else {
					// Wider screens split after 26 characters and cap the text at 50 plus one
					// character; text of 26 or fewer characters stays on one line at y 26.
					if (infoLength > 26) {
						if (infoLength > 50) {
							infoText = infoText.substring(0, 50) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 26), 50, 19,
								painter);
						canvas.drawText(
								infoText.substring(26, infoText.length()), 50,
								38, painter);
					} else {
						canvas.drawText(infoText, 50, 26, painter);
					}
				}
			} else {
				iBmp = Bitmap.createScaledBitmap(iconBmp, 56, 56, false);
				canvas.drawBitmap(iBmp, 1, 3, null);

				painter.setTextSize(16);
				// 短屏幕
				if (adWidth < 330) {
					if (infoLength > 19) {
						if (infoLength > 35) {
							infoText = infoText.substring(0, 35) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 16), 59, 25,
								painter);
						canvas.drawText(
								infoText.substring(16, infoText.length()), 59,
								45, painter);
					} else {
						canvas.drawText(infoText, 59, 34, painter);
					}
				} else {
					if (infoLength > 26) {
						if (infoLength > 50) {
							infoText = infoText.substring(0, 50) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 26), 59, 25,
								painter);
						canvas.drawText(
								infoText.substring(26, infoText.length()), 59,
								45, painter);
					} else {
						canvas.drawText(infoText, 59, 34, painter);
					}
				}
			}

			// The right-side image is fetched on every call and placed 17 pixels from the right
			// edge and 5 pixels down; any RuntimeException while composing discards the banner and
			// returns null.
			ExBitmap = downloadBitmap(ImgUrl);

			// right side
			canvas.drawBitmap(ExBitmap, adWidth - 17, 5, null);

		} catch (RuntimeException e) { // NOPMD
			retBitmap = null;
		} finally {
			System.gc();
		}

		return retBitmap;
	}

	// 合成广告条
	public static Bitmap drawAdTextBanner(Bitmap bkBmp, String infoText,
			String ImgUrl) {
		Bitmap bp = null;
		if (bkBmp == null) {
			return null;
		}

		if ("".equals(infoText)) {
			infoText = "\u7231\u73a9\u5e7f\u544a\uff0c\u7ed9\u4f60\u4e0d\u4e00\u6837\u7684\u5e7f\u544a\u4fe1\u606f";
		}
		try {

			int adWidth = AdManager.getScreenWidth();
			int adHeight = AdManager.getDefaultAdHeight();

			bp = Bitmap.createBitmap(adWidth, adHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bp);

			canvas.drawBitmap(bkBmp, 0, 0, null);

			int infoLength = infoText.length();

			Paint painter = new Paint();
			painter.setColor(AdManager.getAdStyle());
			painter.setAlpha(255);

			Bitmap iBmp = null;
			// Text-only layout with no icon, so text starts at x 5; short screens split after 19
			// characters and cap at 36 plus one character, wider screens split after 29 and cap at
			// 55.
			if (adHeight == 45) {
				painter.setTextSize(15);
				// 短屏幕
				if (adWidth < 330) {
					if (infoLength > 19) {
						if (infoLength > 36) {
							infoText = infoText.substring(0, 36) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 19), 5, 20,
								painter);
						canvas.drawText(
								infoText.substring(19, infoText.length()), 5,
								38, painter);
					} else {
						canvas.drawText(infoText, 5, 26, painter);
					}
				} else {
					if (infoLength > 29) {
						if (infoLength > 55) {
							infoText = infoText.substring(0, 55) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 29), 5, 20,
								painter);
						canvas.drawText(
								infoText.substring(29, infoText.length()), 5,
								38, painter);
					} else {
						canvas.drawText(infoText, 5, 26, painter);
					}
				}
			} else {
				// The taller banner keeps the same split points but uses 16-pixel text with lines
				// at y 25 and 45 instead of 20 and 38.
				painter.setTextSize(16);
				// 短屏幕
				if (adWidth < 330) {
					if (infoLength > 19) {
						if (infoLength > 36) {
							infoText = infoText.substring(0, 36) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 19), 5, 25,
								painter);
						canvas.drawText(
								infoText.substring(19, infoText.length()), 5,
								45, painter);
					} else {
						canvas.drawText(infoText, 5, 34, painter);
					}
				} else {

					if (infoLength > 29) {
						if (infoLength > 55) {
							infoText = infoText.substring(0, 55) + "\u2026";
							infoLength = infoText.length();
						}
						canvas.drawText(infoText.substring(0, 29), 5, 25,
								painter);
						canvas.drawText(
								infoText.substring(29, infoText.length()), 5,
								45, painter);
					} else {
						canvas.drawText(infoText, 5, 34, painter);
					}
				}
			}

			iBmp = downloadBitmap(ImgUrl);

			// right side
			canvas.drawBitmap(iBmp, adWidth - 17, 5, null);

		} catch (Exception e) {
			// Unlike drawAdBanner, this catches every Exception, so any failure yields null.
			bp = null;
		} finally {
			System.gc();
		}

		return bp;
	}

	/**
	 * Copies the stream into memory byte by byte until end of stream, then decodes it; the caller
	 * owns and closes the stream, and undecodable data gives null.
	 */
	protected static Bitmap readBitmap(InputStream in) throws IOException {

		ByteArrayOutputStream out = null;
		out = new ByteArrayOutputStream();

		int nr = 0;
		while ((nr = in.read()) != -1) {
			out.write(nr);
		}
		byte[] realData = out.toByteArray();

		return BitmapFactory.decodeByteArray(realData, 0, realData.length);

	}

	// 根据URL下载图片
	public static Bitmap downloadBitmap(String strUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			// Only an HTTP 200 response is decoded; other status codes, bad URLs, connect timeouts
			// after 5 seconds and decode failures all give null.
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			} else {
				bitmap = null;
			}
		} catch (Exception e) {
			bitmap = null;
		} finally {
			// Runs on every path, closing the stream before disconnecting, including early
			// failures where neither was opened.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) { // NOPMD
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

	// 判断文件是否位于aiwancache目录之内
	private static boolean isInCacheDir(File file) throws IOException {
		// Compares canonical paths, so symbolic links and .. segments are resolved first; the
		// trailing separator stops a sibling such as aiwancache2 from passing the prefix test and
		// also rejects the base directory itself.
		File baseDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/aiwancache").getCanonicalFile();
		return file.getCanonicalPath().startsWith(
				baseDir.getPath() + File.separator);
	}

	// 新建广告缓存目录
	public static void ensureCacheDir() {
		try {
			// 判断sd卡上面是否有aiwancache目录
			File desDir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/aiwancache");
			if (!desDir.exists() && !desDir.isDirectory()) {
				desDir.mkdirs();
			}

		} catch (Exception e) {

		}
	}

	// 广告图标缓存
	public static void saveBitmapCache(Context context, String filename,
			Bitmap bitmap) {

		// The folder must exist before writing, because FileOutputStream does not create
		// directories.
		ensureCacheDir();
		FileOutputStream fos = null;
		try {
			// 开始生成缓存文件
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect; the encoded bytes are built
			// fully in memory before the file is opened.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] chartdata = bos.toByteArray();

			// Must yield the same name as loadCachedBitmap, or the cached icon is never read back.
			File desFile = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/aiwancache", context.getPackageName()
					.replace(".", "_").replace("c", "l").replace("o", "v")
					+ filename + ".ce");
			if (!isInCacheDir(desFile)) {
				return;
			}
			fos = new FileOutputStream(desFile);
			fos.write(chartdata);

		} catch (Exception e) { // NOPMD
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) { // NOPMD
			}
		}
	}

	// 主动检测更新广告
	public static void showUpdateNotification(final Context context,
			final String currentVersion, final String pushedVersion,
			final String URL) {
		try {
			// 比较版本: part by part, so 1.10 is newer than 1.9
			String[] remoteVersion = pushedVersion.split("\\.");
			// Missing parts count as zero, so 2.0 against 2 gives 0 and no notification; the loop
			// stops at the first unequal part, and a non-numeric part throws into the outer catch,
			// which also suppresses the notification.
			String[] localVersion = currentVersion.split("\\.");
			int newer = 0;
			for (int i = 0; newer == 0 && i < Math.max(remoteVersion.length, localVersion.length); i++) {
				newer = Integer.compare(i < remoteVersion.length ? Integer.parseInt(remoteVersion[i]) : 0,
						i < localVersion.length ? Integer.parseInt(localVersion[i]) : 0);
			}
			// A notification appears only when a URL is given and the pushed version is strictly
			// newer.
			if (URL == null || "".equals(URL)) {
				return;
			}
			if (newer <= 0) {
				return;
			}

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// 弹出升级Notification声明
			String appName = context.getApplicationContext().getString(
					R.string.app_name);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(
					R.drawable.about_normal, appName, when);
			CharSequence title = "\u5347\u7ea7\u4fe1\u606f";
			CharSequence message = "\u53d1\u73b0\u7248\u672c\uff1a" + pushedVersion + " \u672c\u5730\u7248\u672c\uff1a"
					+ currentVersion;
			Uri oriUri = null;
			Intent intent = null;
			// If this throws, intent stays null and the notification is still posted.
			try {
				oriUri = Uri.parse(URL);
				intent = new Intent(Intent.ACTION_VIEW, oriUri);
			} catch (Exception e) { // NOPMD
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			notification.setLatestEventInfo(
					context.getApplicationContext(), appName + title, message,
					pendingIntent);
			// Auto-cancel removes the notification once it is tapped, and the fixed id 1 makes
			// each new update notice replace the previous one.
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(1, notification);

		} catch (Exception e) { // NOPMD

		}
	}
}
