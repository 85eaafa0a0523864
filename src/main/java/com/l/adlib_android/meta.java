package com.l.adlib_android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the embedding application's manifest meta-data (e.g. "appkey").
 */
public class meta {

	/**
	 * Returns -1 when the application has no such meta-data.
	 */
	public static int getInt(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null)
				return info.metaData.getInt(name, -1);
		} catch (PackageManager.NameNotFoundException e) {
			util.Log(e.toString());
		}
		return -1;
	}
}
