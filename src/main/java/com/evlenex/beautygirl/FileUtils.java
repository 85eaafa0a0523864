package com.evlenex.beautygirl;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Folders and pictures under the SD card's root.
 */
public class FileUtils {

	/**
	 * Whether dir (relative to the SD card's root) exists.
	 */
	public boolean isFileExist(String dir) {
		return new File(Environment.getExternalStorageDirectory(), dir).exists();
	}

	/**
	 * Makes the folder dir under the SD card's root if needed and writes bitmap into it as
	 * fileName (PNG for a .png name, else JPEG). Returns the file, which does not exist when the
	 * write failed.
	 */
	public File write2SDFromInput(String dir, String fileName, Bitmap bitmap) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			bitmap.compress(format, 100, output);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete(); // a part-written picture is not kept
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
