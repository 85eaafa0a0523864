/*
 * Keeps a static list of cached .ad files from config.filesDir, capped at ten. getFiles reloads it
 * from disk, contains finds an entry by name, and setFile registers a new one.
 */
package com.l.adlib_android;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class afile {

	private static int maxFiles = 10;

	private static List cache = new ArrayList();

	private static final Comparator byModifiedTime = new FileTimeComparator();

	public static File contains(String name) {
		File file = null;
		for (int i = 0; i < cache.size(); i++) {
			file = (File) cache.get(i);
			if (file.getName().equalsIgnoreCase(name.trim() + ".ad")) {
				return file;
			}
		}
		return null;
	}

	public static void getFiles() {
        cache.clear();
		File filesDirectory = new File(config.filesDir);
		File [] adfiles = filesDirectory.listFiles(new CacheFileFilter());
		// listFiles returns null when the directory is missing or unreadable, leaving the list
		// empty.
		if (adfiles != null) {
			for (File f : adfiles) {
				cache.add(f);
				util.Log(f.getName());
			}
		}
	}

	public static void setFile(String name) {
		File f = new File(config.filesDir + "/" + name);
		// When the list is full, the oldest file by modification time is deleted from disk and the
		// new entry takes its slot.
		if (cache.size() >= maxFiles) {
			Collections.sort(cache, byModifiedTime);// oldest first
			File file = (File) cache.get(0);
			file.delete();// delete file
			cache.set(0, f);// replace
		} else {
			cache.add(f);
		}
	}

}
