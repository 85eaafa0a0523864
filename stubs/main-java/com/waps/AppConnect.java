/*
 * Stand-in for the outside com.waps ad SDK, which no package registry serves. It holds only the
 * member that MainActivity calls and connects to nothing.
 */
package com.waps;

import android.content.Context;

public class AppConnect {

	private static AppConnect instance = null;

	private AppConnect() {
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}
}
