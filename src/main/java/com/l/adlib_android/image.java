/*
 * Shows one image body: a bitmap stretched to fit, with an optional bold caption centered beneath
 * it. Padding arrives in 640x96 design units and is scaled by config.scaleX and scaleY, so the
 * parent ad must set those first. A click reports this layout's id to the listener, and touches
 * swap in a pressed background.
 */
package com.l.adlib_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class image extends RelativeLayout implements View.OnClickListener {

	private AdListener clickListener;

	/**
	 * Child ids start at 4097 because lastId is pre-incremented.
	 */
	private final int idBase = 4096;

	private int lastId;

	private int imageId;

	private ImageView imageView;

	private int captionId;

	private TextView captionView;

	private Context context;
	
	private final float textSize = 9;
	

	private final int paddingLeft;

	private final int paddingTop;

	private final int paddingRight;

	private final int paddingBottom;
	
	private double imageRatio = 0.70;


	public image(Context context, Bitmap bitmap, String caption, int left,
			int top, int right, int bottom) {

		super(context);
		this.setOnClickListener(this);
		
		this.context = context;
		this.lastId = idBase;
		// Example: left 15 with scaleX 0.75 gives 11 px.
		this.paddingLeft = (int) (left*config.scaleX);
		this.paddingTop = (int) (top*config.scaleY);
		this.paddingRight = (int) (right*config.scaleX);
		this.paddingBottom = (int) (bottom*config.scaleY);
		if (bitmap != null) {
			imageView = new ImageView(this.context);
			imageId = ++lastId;
			imageView.setId(imageId);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			imageView.setImageBitmap(bitmap);
			// Without a caption the image takes the full ad height; with one it takes 70%, which
			// is 51 px of a 74 px ad, leaving room for the caption.
			double ratio = caption.trim().equals("") ? 1
							: imageRatio;
			this.addView(imageView, util.getLayoutParams(
					LayoutParams.FILL_PARENT,
					(int)(ratio*config.adHeight)));
		}
		if (!caption.trim().equals("")) {
			captionView = new TextView(this.context);
			captionId = ++lastId;
			captionView.setId(captionId);
			// Text is 9 sp, widened by config.textScale so it grows with a full-width ad.
			captionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			captionView.setTextScaleX(config.textScale);//draw text scale x
			captionView.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
			captionView.setText(caption);
			RelativeLayout.LayoutParams p = util.getLayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.BELOW, imageId);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.addView(captionView, p);
		}
	}

	public void onClick(View view) {
		// The click listener is set on this layout, so the id is the one the parent ad assigned,
		// body index plus 256.
		if (clickListener != null)
			clickListener.OnClickAd(view.getId());
	}
	
	/**
	 * The pressed background is a green gradient. It is cleared on ACTION_UP and on
	 * ACTION_CANCEL.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			setBackgroundDrawable(util
				.getGradientDrawable(new int[] { Color.rgb(155, 225, 35),
					Color.rgb(75,120,15) }));
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		// Returning super's result keeps normal click handling after the background change.
		return super.onTouchEvent(ev);
	}

	public void setOnClickAdListener(AdListener clickListener) {
		this.clickListener = clickListener;
	}
}
