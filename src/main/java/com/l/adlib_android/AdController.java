package com.l.adlib_android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes requestfreshad's results on the main thread: 200 shows the next queued ad and has the
 * AdView fetch again after that ad's show time; 300 (or an empty queue) tries again later.
 */
final class AdController extends Handler {

	// wait before the next try after a failed fetch
	static final int retryDelay = 20 * 1000;

	private final AdView owner;

	AdController(AdView owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		removeCallbacks(owner);
		adata ad = msg.what == 200 ? aqueue.Next() : null;
		if (ad != null) {
			AdView.bufferedAd = ad;
			owner.showAd(ad);
			postDelayed(owner, ad.getAdHead().getShowTime() * 1000L);
		} else {
			postDelayed(owner, retryDelay);
		}
	}
}
