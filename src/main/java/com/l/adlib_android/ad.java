/*
 * Lays out one ad as a horizontal row of body views. The constructor sizes the ad from the display
 * and orientation and writes the size and scale factors into static config fields. It then builds
 * an image or text view for each body, placing each one right of the previous. Clicks from any
 * body are forwarded with the body's id to one listener, which AdView sets.
 */
package com.l.adlib_android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ad extends RelativeLayout implements AdListener {

	private Context context;

	private ahead head;

	private List bodyList;

	/**
	 * One action per body, in body order, rebuilt by addBodyViews.
	 */
	private List actions = new ArrayList();

	/**
	 * Starts as the in-buffer flag passed in; AdView sets it on the first click that opens an
	 * intent.
	 */
	private boolean deleteState;

	private boolean fullWidth;

	private final String imageType = "IMG";

	private final String textType = "TEXT";

	private AdListener clickListener;

	public ad(Context context) {
		super(context);
	}

	public ad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ad(Context context, ahead _head, List al, boolean _fullWidth, boolean _inbuffer) {
		super(context);
		this.context = context;
		this.head = _head;
		this.bodyList = al;
		this.deleteState = _inbuffer;
		this.fullWidth = _fullWidth;		
		this.setBackgroundDrawable(util
				.getGradientDrawable(new int[] { config.startColor,
						config.endColor }));

		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		Display display = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay();
		// Portrait uses the display width, landscape the display height, and any other orientation
		// 320.
		int base_width = 320;
		config.orientation = this.context.getResources().getConfiguration().orientation;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			base_width = display.getHeight();
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			base_width = display.getWidth();
		}

		if (fullWidth)
			config.adWidth = display.getWidth();// reset the ad width
		else
			config.adWidth = base_width;
		// Example: portrait width 480 with fullWidth gives adWidth 480, adHeight 480*0.15+2 = 74,
		// textScale 1, scaleX 0.75 and scaleY about 0.77.
		config.adHeight = base_width * 0.15f + 2;
		config.textScale = config.adWidth / base_width;
		this.setLayoutParams(new RelativeLayout.LayoutParams((int) config.adWidth,(int) config.adHeight));
		// These are set before addBodyViews because the image constructor reads scaleX, scaleY and
		// adHeight.
		config.scaleX =  config.adWidth / 640;
		config.scaleY =  config.adHeight / 96;
		addBodyViews(bodyList);
	}

	private void addBodyViews(List al) {
		actions.clear();
		for (int i = 0; i < al.size(); i++) {
			abody ab = (abody) al.get(i);
			actions.add(ab.getAction());
			// Body width is a percentage of the ad: width 50 on a 480 px ad gives 240 px.
			float bodyWidth = (float) (ab.getWidth() / 100.0);
			int width = (int) (bodyWidth * config.adWidth);
			// AdView.OnClickAd subtracts 256 from this id to find the body.
			int id = i + 256;
			RelativeLayout body = null;
			if (ab.getType().equalsIgnoreCase(imageType)) {
				boolean isEmptyCaption = ab.getFooterCaption().trim()
						.equals("");
				// Padding applies only when there is a caption; the values are in 640x96 units
				// that image scales.
				int paddingLeft = isEmptyCaption ? 0 : 15;
				int paddingTop = isEmptyCaption ? 0 : 5;
				int paddingRight = isEmptyCaption ? 0 : 15;
				int paddingBottom = isEmptyCaption ? 0 : 5;
				body = new image(context, util.decodeBase64strToBitmap(ab
						.getContent()), ab.getFooterCaption(), paddingLeft,
						paddingTop, paddingRight, paddingBottom);
				((image) body).setOnClickAdListener(this);
			} else if (ab.getType().equalsIgnoreCase(textType)) {
				 body = new text(context, ab.getTitle(), ab.getMessage(), 0, 0, 0, 0);
				 ((text) body).setOnClickAdListener(this);
			}			
			if (body != null) {
				body.setId(id);
				RelativeLayout.LayoutParams p = util.getLayoutParams(width,
						LayoutParams.FILL_PARENT);
				// Each body after the first is placed to the right of the previous one. Bodies of
				// an unknown type add no view, so the anchor is the last view added.
				if (getChildCount() > 0)
					p.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
				this.addView(body, p);
			}
		}
	}

	public void OnClickAd(int id) {
		if (clickListener != null)
			clickListener.OnClickAd(id);
	}

	public List getActions() {
		return actions;
	}

	public List getBodyList() {
		return bodyList;
	}

	public boolean getDeleteState() {
		return this.deleteState;
	}

	public ahead getHead() {
		return this.head;
	}

	public void setDeleteState(boolean deleteState) {
		this.deleteState = deleteState;
	}

	public void setonClickAdListener(AdListener clickListener) {
		this.clickListener = clickListener;
	}

}
