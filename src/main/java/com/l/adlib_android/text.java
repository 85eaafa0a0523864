/*
 * Shows a clickable text ad: a RelativeLayout holding an optional bold title and an optional
 * smaller message. The constructor adds the title first, so its id exists when the message is
 * placed below it. A blank title or message is not added, and the remaining view is centred
 * vertically. Clicks go to the AdListener given to setOnClickAdListener, and a touch shows a
 * gradient background until release or cancel.
 */
package com.l.adlib_android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.text.method.SingleLineTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class text extends RelativeLayout implements OnClickListener {
	private Context context;

	/**
	 * idCounter is pre-incremented, so the first child added gets id 8193 and the second 8194.
	 */
	private final int idBase = 8192;
	private int idCounter;

	private TextView titleView;
	private int titleId;

	private TextView messageView;
	private int messageId;
	
	private AdListener clickListener;
	
	private final float textSize = 15f;
	
	public text(Context context, String title, String message, int paddingLeft,
			int paddingTop, int paddingRight, int paddingBottom) {
		super(context);
		setOnClickListener(this);

		this.context = context;

		this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		idCounter = idBase;

		// The order matters: setMessage uses titleId for its BELOW rule, so setTitle must run
		// first. Both methods call trim on both strings, so a null title or message throws.
		setTitle(title, message);
		setMessage(title, message);		
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			// The listener is registered on this layout, so v is the layout itself and its own id
			// is passed on.
			clickListener.OnClickAd(v.getId());
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setBackgroundDrawable(util.getGradientDrawable(new int[]{Color.rgb(155, 225, 35),
					Color.rgb(75, 120, 15)}));
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		
		// The event still goes to super, which is what fires onClick when the finger is released.
		return super.onTouchEvent(event);
	}

	public void setMessage(String title, String message) {
		if (!message.trim().equals("")) {
			messageView = new TextView(context);
			messageId = ++idCounter;
			messageView.setId(messageId);
			// Message text is 4 sp smaller than the title: 11 sp against 15 sp.
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 4f);
			messageView.setTextColor(config.textColor);
			messageView.setEllipsize(TruncateAt.END);
			LayoutParams params = util.getLayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Without a title the message is centred vertically; otherwise it sits below the
			// title's id.
			if (title.trim().equals("")) {
				params.addRule(RelativeLayout.CENTER_VERTICAL);
			} else {
				params.addRule(RelativeLayout.BELOW, titleId);
			}

			messageView.setText(message);

			addView(messageView, params);
		}
	}
	
	public void setOnClickAdListener(AdListener clickListener){
		this.clickListener = clickListener;
	}

	public void setTitle(String title, String message) {
		if (!title.trim().equals("")) {
			titleView = new TextView(context);
			titleId = ++idCounter;
			titleView.setId(titleId);
			titleView.setTextColor(config.textColor);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			titleView.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.BOLD));
			titleView
					.setTransformationMethod(SingleLineTransformationMethod
							.getInstance());
			titleView.setEllipsize(TruncateAt.MARQUEE);
			titleView.setHorizontallyScrolling(true);
			titleView.setFocusable(true);
			titleView.setFocusableInTouchMode(true);
			// -1 repeats the marquee forever. Focus is requested because a marquee scrolls only
			// while its view is focused or selected.
			titleView.setMarqueeRepeatLimit(-1);
			titleView.requestFocus();

			LayoutParams params = util.getLayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// With no message the title may wrap onto several lines and is centred; with a message
			// it stays on one scrolling line.
			if (message.trim().equals("")) {
				titleView.setSingleLine(false);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
			}else{
				titleView.setSingleLine(true);
			}
			titleView.setText(title);

			addView(titleView, params);
		}
	}
}
