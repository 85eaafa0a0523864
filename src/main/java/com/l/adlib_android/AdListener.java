package com.l.adlib_android;

/**
 * Told which body view was tapped: the id is the body's view id (256 + its index).
 */
public interface AdListener {
	public void OnClickAd(int id);
}
