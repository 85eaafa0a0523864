package com.privino;

import android.content.Context;
import android.graphics.Color;

/**
 * Keeps the publisher's settings given to initAd; the controller and the banner drawing read them.
 */
public final class AdManager {
	static String publisherId = "";
	static String slotId = "";
	static String appName = "";
	static int textColor = Color.WHITE;
	static int alpha = 255;
	static int bgColor = Color.BLACK;
	static String version = "0";
	static boolean testMode = false;
	/**
	 * Kept until initAd runs; 320 px is under 480, so the default height is then 45 px.
	 */
	private static int screenWidth = 320;

	private AdManager() {
	}

	public static void initAd(Context context, String publisherId, String slotId, String appName,
			int textColor, int alpha, int bgColor, String version, boolean testMode) {
		AdManager.publisherId = publisherId;
		AdManager.slotId = slotId;
		AdManager.appName = appName;
		AdManager.textColor = textColor;
		AdManager.alpha = alpha;
		AdManager.bgColor = bgColor;
		AdManager.version = version;
		AdManager.testMode = testMode;
		// The width is read only here, so a later change of display width does not reach the
		// banner.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The banner spans the screen's width. */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/** 45 px (the small layout) on screens narrower than 480 px, 60 px on wider ones. */
	public static int getDefaultAdHeight() {
		return screenWidth < 480 ? 45 : 60;
	}

	/** The ad text's colour. */
	public static int getAdStyle() {
		return textColor;
	}
}
