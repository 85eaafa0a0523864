package com.privino;

/**
 * Steps of the banner's state machine, in the order TaskThread runs them.
 */
enum AdState {
	/**
	 * Keep this order: it is the order the steps run in.
	 */
	EReceiveAd, EGetImgMaterial, ESendImpTrack, ESendThdImpTrack, ERefreshAd, EIdle
}
