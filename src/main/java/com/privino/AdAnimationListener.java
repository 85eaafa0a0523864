/*
 * Hands the new bitmap back to the banner when a transition animation ends by posting an
 * ImageShowTask to the view's message queue; start and repeat events do nothing.
 */
package com.privino;

import android.graphics.Bitmap;
import android.view.animation.Animation;

final class AdAnimationListener implements Animation.AnimationListener {
	final AdView2 adView;
	private final Bitmap bitmap;

	AdAnimationListener(AdView2 view, Bitmap bmp) {
		adView = view;
		bitmap = bmp;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		adView.post( new ImageShowTask( adView, bitmap ) );
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
