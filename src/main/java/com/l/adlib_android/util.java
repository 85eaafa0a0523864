package com.l.adlib_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Helpers shared by the library: logging, layout, drawing, the stored settings, the app's private
 * files, the GetAd request body and the app's AdListenerEx.
 */
public class util {

	private static final String tag = "adsdk";

	private static final String settingsName = "adlib_settings";

	// set by AdView.setOnAdListenerEx
	public static AdListenerEx adListenerEx = null;

	public static void Log(String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static RelativeLayout.LayoutParams getLayoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * A top-to-bottom gradient through the given colors, with config.backgroundAlpha.
	 */
	public static GradientDrawable getGradientDrawable(int[] colors) {
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setAlpha(config.backgroundAlpha);
		return drawable;
	}

	/**
	 * Returns null when the text is not base64 of an image.
	 */
	public static Bitmap decodeBase64strToBitmap(String str) {
		try {
			byte[] data = Base64.decode(str.trim(), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			Log("base64: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The key of a fee request: MD5 (hex) of "adId:appKey:uid", which the server computes as
	 * well to check the click.
	 */
	public static String Encrypt(int adId, int appKey, long uid) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(adId + ":" + appKey + ":" + uid).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static int checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission);
	}

	// a failed fetch
	public static void setAdListenerEx(String error) {
		Log("adListenerEx error:" + error);
		if (adListenerEx != null)
			adListenerEx.OnAdFailed(error);
	}

	// an ad received
	public static void setAdListenerEx(int adId) {
		Log("adListenerEx adId:" + adId);
		if (adListenerEx != null)
			adListenerEx.OnAdReceived(adId);
	}

	/**
	 * Returns "" for a setting never stored.
	 */
	public static String getSettingsparams(Context context, String name) {
		return settings(context).getString(name, "");
	}

	public static void setSettingsparams(Context context, String name, String value) {
		settings(context).edit().putString(name, value).commit();
	}

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
	}

	/**
	 * Reads one of the app's private files; "" when it is missing.
	 */
	public static String ReadfromFile(Context context, String fileName) {
		try {
			return StreamToString(context.openFileInput(fileName));
		} catch (IOException e) {
			Log("read " + fileName + ": " + e.getMessage());
			return "";
		}
	}

	public static void SavetoFile(Context context, String fileName, String data) {
		try {
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log("save " + fileName + ": " + e.getMessage());
		}
	}

	public static String StreamToString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The last path segment of the uri without query and extension: ".../ad/12.xml?v=1" gives "12".
	 */
	public static String getFileNameFromUri(String uri) {
		String name = uri.trim();
		if (name.indexOf('?') >= 0)
			name = name.substring(0, name.indexOf('?'));
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.indexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/**
	 * The GetAd request's body, form-encoded.
	 */
	public static String getPostHeadDataParams(param p) {
		String[][] fields = { { "mid", String.valueOf(p.getMid()) },
				{ "uid", String.valueOf(p.getUid()) },
				{ "os", String.valueOf(p.getOS()) },
				{ "model", p.getModel() }, { "sdk", p.getSdk() },
				{ "operator", String.valueOf(p.getOperator()) },
				{ "connectiontype", String.valueOf(p.getConnectionType()) },
				{ "location", String.valueOf(p.getLocation()) },
				{ "lat", String.valueOf(p.getLat()) },
				{ "lng", String.valueOf(p.getLng()) },
				{ "lastposition", String.valueOf(p.getLastPosition()) },
				{ "adtype", String.valueOf(p.getAdType()) } };
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] f : fields) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(f[0]).append('=').append(URLEncoder.encode(String.valueOf(f[1]), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
