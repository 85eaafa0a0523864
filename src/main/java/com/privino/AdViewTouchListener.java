/*
 * Forwards touches on the banner image to the view's controller when one exists, and returns false
 * so the event is not consumed.
 */
package com.privino;

import android.view.MotionEvent;
import android.view.View;

class AdViewTouchListener implements View.OnTouchListener {
	final AdView2 adView;
	
	AdViewTouchListener(AdView2 view) {
		adView = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( adView.controller != null ) {
			adView.controller.handleTouch( event );
		}
		
		return false;
	}
}
