/*
 * Accepts files whose text after the last dot is "ad" in any case; a name with no dot is compared
 * whole.
 */
package com.l.adlib_android;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {

	public boolean accept(File pathname) {
		return pathname.getName()
				.substring(
						pathname.getName().lastIndexOf(".") + 1,
						pathname.getName().length()).toLowerCase()
				.equalsIgnoreCase("ad");
	}
}
