/*
 * Orders files by last-modified time, oldest first, reducing the long difference to -1, 0 or 1.
 */
package com.l.adlib_android;

import java.io.File;
import java.util.Comparator;

@SuppressWarnings("unchecked")
final class FileTimeComparator implements Comparator {

	public final int compare(Object a, Object b) {
		File fa = (File) a;
		File fb = (File) b;
		long time = fa.lastModified() - fb.lastModified();
		if (time == 0) {
			return 0;
		} else if (time > 0) {
			return 1;
		} else {
			return -1;
		}
	}
}
