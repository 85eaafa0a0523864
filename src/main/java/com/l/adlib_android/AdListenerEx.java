package com.l.adlib_android;

/**
 * An embedding app's listener, set through AdView.setOnAdListenerEx. It is called on the thread
 * that fetched the ad.
 */
public interface AdListenerEx {
	// an ad arrived; a negative id is the server's refusal code
	public void OnAdReceived(int adId);

	// a fetch failed: the HTTP status or the error's message
	public void OnAdFailed(String error);
}
