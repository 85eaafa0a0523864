package com.privino;

import android.graphics.Bitmap;

final class ImageShowTask implements Runnable {
	final AdView2 adView;
	private final Bitmap image;

	public ImageShowTask(AdView2 adView2, Bitmap bmp) {
		this.adView = adView2;
		this.image = bmp;
	}

	public void run() {
		float uxCenter = adView.getWidth() / 2f;
		float uyCenter = adView.getHeight() / 2f;

		adView.imageView.setVisibility(0);
		adView.imageView.requestFocus();

		if (image != null) {
			adView.imageView.setImageBitmap(image);
		}
	}
}
