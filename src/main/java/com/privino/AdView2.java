/*
 * Shows ad banners inside a LinearLayout. Still images go to a full-width ImageView behind a
 * randomly chosen transition, and GIFs are stepped frame by frame through handleMessage while a
 * refresh timer runs. Attaching to a window creates a fresh AdController and starts its TaskThread
 * and RefreshThread. Detaching sets the controller's stopped flag, which ends both loops, and
 * cancels the timer. Touches on the image are forwarded to the controller, and displayMode chooses
 * what onDraw paints.
 */
package com.privino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Random;
import java.util.Timer;

public final class AdView2 extends LinearLayout implements
		android.os.Handler.Callback {
	private StringBuffer text = new StringBuffer();

	private Matrix matrix = new Matrix();
	/**
	 * Selects the onDraw branch: EIMG for a still image, EGIF for a GIF, ETXT for text, and ENONE
	 * draws nothing extra.
	 */
	private LoadErrorType displayMode = LoadErrorType.ENONE;

	private int textColor = Color.WHITE;
	private int backgroundColor = Color.BLACK;

	private Bitmap bitmap = null;
	private Paint paint = null;
	private Typeface typeface = null;

	/**
	 * Supplies GIF frames; it is set by setGifDecoder and read by handleMessage and onDraw.
	 */
	private AnimatedGif gifDecoder = null;
	private Timer refreshTimer = null;

	Handler handler = null;
	ImageView imageView = null;
	AdController controller = null;

	Random random = new Random();

	public AdView2(Context context) {
		super(context);
		initView(context);
	}

	public AdView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		typeface = Typeface.create("\u5b8b\u4f53", Typeface.BOLD);

		// Messages sent to this handler are processed by handleMessage below, on the looper of the
		// thread that builds the view.
		handler = new Handler(this);

		// set ImageView
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F));

		// Only the ImageView gets the touch listener, so touches elsewhere in the layout are not
		// forwarded.
		imageView.setOnTouchListener(new AdViewTouchListener(this));
	}

	// draw bitmap centered in the view
	private void drawCenteredBitmap(Canvas canvas, Bitmap bitmap) {
		// With a scale of 1 the copy is the same size as the source. The offset is half the
		// leftover space, clamped at 0, so a 320x50 bitmap in a 480x75 view lands at (80, 12) and
		// an oversized bitmap is pinned top-left.
		Rect rc = new Rect();
		this.getHitRect(rc);
		int w = 1;
		int h = 1;
		matrix.reset();
		matrix.postScale(w, h);
		Bitmap bmPaint = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		int x = bmPaint.getWidth();
		int y = bmPaint.getHeight();

		int sx = (rc.width() - x) / 2;
		int sy = (rc.height() - y) / 2;
		canvas.drawBitmap(bmPaint, sx > 0 ? sx : 0, sy > 0 ? sy : 0, null);
	}

	// start refresh task, refreshing every 2 seconds
	public void startRefresh() {
		// Each call makes a new Timer that runs at once and then every 2000 ms; setGifDecoder
		// cancels the previous timer before calling this.
		refreshTimer = new Timer();
		refreshTimer.schedule(new RefreshTimerTask(this), 0, 2000);
	}

	protected void setImage(Bitmap bitmap) {
		// A still image ends GIF playback by cancelling the frame timer before the mode switches.
		stopRefresh();

		this.bitmap = bitmap;
		displayMode = LoadErrorType.EIMG;
		imageView.setImageBitmap(this.bitmap);
		animateTransition(this.bitmap);
	}

	protected void setController(AdController controller) {
		this.controller = controller;
	}

	// The banner runs its controller while it is in a window.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new controller is created on every attach, so no controller state carries over between
		// attachments.
		setController(new AdController(getContext(), this));
		new TaskThread(controller).start();
		new RefreshThread(controller).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both worker threads test this flag on each loop, so they end after their current step or
		// sleep.
		controller.stopped = true;
		stopRefresh();
	}

	protected void setGifDecoder(AnimatedGif gif) {
		gifDecoder = gif;
		stopRefresh();
		startRefresh();
		displayMode = LoadErrorType.EGIF;
	}

	public void stopRefresh() {
		if (refreshTimer != null)
			refreshTimer.cancel();
	}

	protected void animateTransition(Bitmap bitmap) {

		// Transition distances are half the view's current size; before layout both are 0 and the
		// slides do not move.
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;

		// Picks one of three 800 ms effects: 0 slides vertically by half the height, 1 slides
		// horizontally by half the width, and 2 flips from 0 to -90 and from 90 to 0 degrees about
		// the centre; each is paired with a fade.
		int effectType = random.nextInt(3);
		AnimationSet outSet = new AnimationSet(true);
		AnimationSet inSet = new AnimationSet(true);

		if (effectType == 0) {
			final TranslateAnimation out = new TranslateAnimation(0.0F, 0.0F,
					0.0F, centerY);
			out.setDuration(800);
			outSet.addAnimation(out);

			final AlphaAnimation alphaOut = new AlphaAnimation(1.0F, 0.0F);
			alphaOut.setDuration(800);
			outSet.addAnimation(alphaOut);

			final TranslateAnimation in = new TranslateAnimation(0.0F, 0.0F,
					-centerY, 0.0F);
			in.setDuration(800);
			inSet.addAnimation(in);

			final AlphaAnimation alphaIn = new AlphaAnimation(0.0F, 1.0F);
			alphaIn.setDuration(800);
			inSet.addAnimation(alphaIn);
		} else if (effectType == 1) {

			final TranslateAnimation out = new TranslateAnimation(0.0F, centerX
					* 1, 0.0F, 0.0F);
			out.setDuration(800);
			outSet.addAnimation(out);

			final AlphaAnimation alphaOut = new AlphaAnimation(1.0F, 0.0F);
			alphaOut.setDuration(800);
			outSet.addAnimation(alphaOut);

			final TranslateAnimation in = new TranslateAnimation(centerX * 1,
					0.0F, 0.0F, 0.0F);
			in.setDuration(800);
			inSet.addAnimation(in);

			final AlphaAnimation alphaIn = new AlphaAnimation(0.0F, 1.0F);
			alphaIn.setDuration(800);
			inSet.addAnimation(alphaIn);

		} else {
			// 竖直水平翻转
			final Flip3DAnimation out = new Flip3DAnimation(0, -90, centerX,
					centerY, 0, false);
			out.setDuration(800);
			outSet.addAnimation(out);

			final AlphaAnimation alphaOut = new AlphaAnimation(1.0F, 0.0F);
			alphaOut.setDuration(800);
			outSet.addAnimation(alphaOut);

			final Flip3DAnimation in = new Flip3DAnimation(90, 0, centerX,
					centerY, 0, false);
			in.setDuration(800);
			inSet.addAnimation(in);

			final AlphaAnimation alphaIn = new AlphaAnimation(0.0F, 1.0F);
			alphaIn.setDuration(800);
			inSet.addAnimation(alphaIn);
		}
		// Each set gets its own listener, so an ImageShowTask is posted for each set that
		// finishes.
		outSet.setAnimationListener(new AdAnimationListener(this, bitmap));
		inSet.setAnimationListener(new AdAnimationListener(this, bitmap));

		this.startAnimation(outSet);
		this.startAnimation(inSet);
	}

	@Override
	public boolean handleMessage(Message msg) { // NOPMD

		// Shows the decoder's current frame and then advances it; a null frame leaves both the
		// display and the decoder position unchanged, and returning true marks the message as
		// handled.
		bitmap = gifDecoder.getCurrentFrame();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			gifDecoder.nextFrame();
		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 初始化Paint
		if (paint == null) {
			// Created on the first draw and reused after that.
			paint = new Paint();
		}

		Rect rc = new Rect();
		this.getHitRect(rc);

		if (LoadErrorType.EIMG == displayMode) {
			// Still images get a black fill over the hit rectangle before the bitmap is centred on
			// it.
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rc, paint);

			// 图片绘制区域
			if (bitmap != null) {
				drawCenteredBitmap(canvas, bitmap);
			}

		} else if (LoadErrorType.EGIF == displayMode) {
			// This branch advances one frame per redraw, on top of the advances made in
			// handleMessage.
			gifDecoder.nextFrame();
			Bitmap gifBmp = gifDecoder.getCurrentFrame();
			if (gifBmp != null) {
				drawCenteredBitmap(canvas, gifBmp);
			} else {
				Log.w("aiwansdk", "onDraw, Gif bmp is null");
			}

		} else if (LoadErrorType.ETXT == displayMode) {
			// drawText
			paint.setColor(backgroundColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTypeface(typeface);
			canvas.drawText(text.toString(), 0, rc.height() / 2, paint);

		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only records the color for onDraw; super is not called, so the layout's own background
		// stays unchanged.
		backgroundColor = color;
	}
}
