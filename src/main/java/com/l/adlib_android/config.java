package com.l.adlib_android;

import android.graphics.Color;

/**
 * Process-wide settings and layout values. AdView writes them, and ad recomputes them on each
 * construction.
 */
public class config {
	// library version
    public static String version = "1.0.1.0";
	public static int appKey = -1;
	public static boolean enabled = true;
	// Gradient background.
	public static int startColor = Color.rgb(65, 65, 65);
	public static int endColor = Color.rgb(1, 1, 1);
	// The default color of the text.
	public static int textColor = Color.WHITE;
	// The background transparent
	public static int backgroundAlpha = 255;
	public static int unusedLimit = 20;
	// Auto fit to the width of the parent
	public static boolean autoFit = true;
	//files dir
	public static String filesDir = "";
	public static boolean unusedFlag = false;

	/**
	 * These are filled in when an ad is constructed. They stay 0 until then.
	 */
	public static int orientation = 0;
	public static float adWidth = 0;
	public static float adHeight = 0;
	public static float scaleX = 0;
	public static float scaleY = 0;
	public static float textScale = 0;	
}
