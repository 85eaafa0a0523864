/*
 * A Runnable that makes the ad view's image view visible and focused, and shows the given bitmap
 * only when it is not null.
 */
package com.privino;

import android.graphics.Bitmap;
import android.view.View;

final class ImageShowTask implements Runnable {
	final AdView2 adView;
	private final Bitmap image;

	public ImageShowTask(AdView2 adView2, Bitmap bmp) {
		this.adView = adView2;
		this.image = bmp;
	}

	public void run() {
		adView.imageView.setVisibility(View.VISIBLE);
		adView.imageView.requestFocus();

		if (image != null) {
			adView.imageView.setImageBitmap(image);
		}
	}
}
