/*
 * Shows ads in a flipper that holds at most two ad views, sliding each new one in from below while
 * the old one slides up and fades. Construction stores styling in static config fields, loads
 * cached files and device data, and starts a location tracker. It then either shows the static
 * buffered ad or posts itself to its handler, and passes requestfreshad the context, handler and
 * tracker. run starts a requestfreshad thread whenever none is alive, and visibility changes and
 * detachment start or stop this cycle.
 */
package com.l.adlib_android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class AdView extends ViewFlipper implements AdListener,
		Runnable {

	private Context context;

	/**
	 * Static, so one buffered ad is shared by every AdView; init shows it at once and
	 * onWindowVisibilityChanged times the next fetch from it.
	 */
	static adata bufferedAd = null;

	Handler handler = new AdController(this);

	private View mainView;

	// the animation used to bring in the next ad
	private Animation slideInAnimation;

	// the animation used to move out the current ad
	private Animation slideOutAnimation;

	private AlphaAnimation fadeOutAnimation;

	private AlphaAnimation fadeInAnimation;

	/**
	 * Ad views currently in the flipper, oldest first; showAd keeps at most two.
	 */
	private List adViews;
	
	/**
	 * Checked by run and cleared when the window is gone or the view detaches, so runs still
	 * queued start no fetch.
	 */
	private boolean running = true;
	
	// requests fresh ads in the background
	private static requestfreshad fetchThread = null;
	
	private final String namespace = "http://schemas.android.com/apk/res/";
		
	private final int loadTimeout = 700;

	private final int maxBufferSize = 20;
	
	private locationmanager locationTracker;

	public AdView(Context context) {
		this(context, null);
	}
	
	/**
	 * The styling goes into static config fields, so it applies to every AdView and every ad built
	 * afterwards.
	 */
	public AdView(Context context,int appKey, int startcolor, int endcolor,int textcolor, int backgroundalpha, boolean autofit) {
		super(context);
		adViews = new ArrayList();
		this.context = context;
        config.appKey = appKey;
        config.startColor = startcolor;
        config.endColor = endcolor;
        config.textColor = textcolor;
        config.backgroundAlpha = backgroundalpha;
        config.autoFit = autofit;
        init();
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adViews = new ArrayList();
		this.context = context;
		config.appKey = meta.getInt(context, "appkey");
        // Each attribute falls back to the current config value when absent; Color.parseColor
        // throws IllegalArgumentException on an unrecognized color string.
        if(attrs!=null)
        {
        	config.backgroundAlpha = attrs.getAttributeIntValue(namespace + context.getPackageName(), "backgroundTransparent", config.backgroundAlpha);		
        	config.autoFit = attrs.getAttributeBooleanValue(namespace+context.getPackageName(), "autoFit", config.autoFit);
        
	        String strTextcolor = attrs.getAttributeValue(namespace + context.getPackageName(), "textColor");
	        if(strTextcolor != null)
	        	config.textColor = Color.parseColor(strTextcolor);
	        
	        String strStartColor = attrs.getAttributeValue(namespace + context.getPackageName(), "startBackgroundColor");
			if(strStartColor!=null)
				config.startColor = Color.parseColor(strStartColor);
			
			String strEndColor = attrs.getAttributeValue(namespace + context.getPackageName(), "endBackgroundColor");
			if(strEndColor!=null)
				config.endColor = Color.parseColor(strEndColor);
        }		
		init();
	}

	/**
	 * Order matters here: config.filesDir is set before afile.getFiles lists that directory, and
	 * device.Init sets device.uid, which OnClickAd uses for the fee key.
	 */
	private void init() {
		util.Log("init");
		// slides the next ad in from below; fadeIn
		AnimationSet set = new AnimationSet(true);
		// Moves from one view height below its place up to it over 300 ms while fading from 0 to
		// 1; the set shares one interpolator.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, 
				 					Animation.RELATIVE_TO_SELF,0, 
					                Animation.RELATIVE_TO_SELF,+1.0f,
					                Animation.RELATIVE_TO_SELF,0); 
		slideInAnimation.setDuration(300);
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(300);
		set.addAnimation(slideInAnimation);
		set.addAnimation(fadeInAnimation);
		this.setInAnimation(set);

		// slides the current ad out upwards; fadeOut
		AnimationSet set1 = new AnimationSet(true);
		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, 
											Animation.RELATIVE_TO_SELF,0, 
								            Animation.RELATIVE_TO_SELF,0,
								            Animation.RELATIVE_TO_SELF,-1.0f);
		slideOutAnimation.setDuration(300);
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(300);
		set1.addAnimation(slideOutAnimation);
		set1.addAnimation(fadeOutAnimation);
		this.setOutAnimation(set1);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		setLayoutParams(util.getLayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		config.filesDir = "/data/data/"
				+ context.getApplicationContext().getPackageName() + "/files";
		device.Init(context);
		afile.getFiles();
		mainView = this;
		util.Log("initEx");
		handler.removeCallbacks(this);	
		running = true;
		locationTracker = new locationmanager(context);
		// A buffered ad is shown at once; without one, a fetch is posted.
		if (bufferedAd != null) {
			showAd(bufferedAd);
			util.Log("get ad from buffer..."+bufferedAd.getAdHead().getAdId());
		}
		else{			
			handler.post(this);
		}
		// post only queues run, so when init runs on the handler's thread these fields are set
		// before run starts a fetch thread.
		requestfreshad.context = context;
		requestfreshad.handler = handler;
		requestfreshad.locationManager = this.locationTracker;
	}

	final void showAd(adata al) {
		util.Log("showFreshAdID:" + al.getAdHead().getAdId());
		ad view = new ad(context, al.getAdHead(), al.getAdBody(),
				config.autoFit, al.getInBuffer());
		view.setonClickAdListener(this);
		view.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		para.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// With two views present the oldest is removed first: count 0 leaves one view, count 1
		// leaves two, and count 2 drops one and adds one, staying at two.
		int count = adViews.size();
		if (count >= 2)
		{
			removeView((View)adViews.get(0));
			adViews.remove(0);			
		}
		adViews.add(view);
		addView(view, para);
		// The first ad (count == 0) becomes the current child directly. Later ones are revealed with
		// the flip animation.
		if (count > 0)
			showNext();
	}

	/**
	 * The id is a body index plus 256, as set by ad.addBodyViews; id 257 selects the second body
	 * of the newest ad.
	 */
	public void OnClickAd(int id) {

		if (adViews.size() > 0) {
			int index = id - 256;
			ad newest = (ad) adViews.get(adViews.size() - 1);
			abody ab = (abody) newest.getBodyList().get(index);
			String action = ab.getAction().trim();
			String action_data = ab.getActionData().trim();
			String feeuri = ab.getFeeUri().trim();
			// Every key= in a non-blank fee uri gets the encrypted ad id, app key and uid
			// appended, and the result is sent on its own fee thread.
			if(!feeuri.trim().equals("")){
				feeuri = feeuri.replace("key=", "key="+util.Encrypt(newest.getHead().getAdId(), config.appKey, device.uid));
				util.Log("newFeeUri:"+feeuri);
				new fee(feeuri).start();
			}
			
			
				
			Intent intent = null;
			if (action.equalsIgnoreCase("tel"))
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ action_data));
			else if (action.equalsIgnoreCase("sms")) {
				if (action_data.trim().equalsIgnoreCase(""))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
				}
				else
					intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("smsto:" + action_data));
			} else if (action.equalsIgnoreCase("video")) {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://" + action_data);
				intent.setDataAndType(uri, "video/*");
			} else if (action.equalsIgnoreCase("audio")) {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://" + action_data);
				intent.setDataAndType(uri, "audio/mp3");
			} else if (!action_data.trim().equalsIgnoreCase(""))
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
						+ action_data));
			if (intent != null)
			{
				util.Log("DeleteState:"+newest.getDeleteState());
				// Only the first click that launches an intent marks the ad deleted, flags the
				// buffered ad as in buffer and calls aqueue.Deleted.
				if (!newest.getDeleteState()) {
					newest.setDeleteState(true);
					bufferedAd.setInBuffer(true);
					aqueue.Deleted();
				}
				context.startActivity(intent);
			}
		}
	}
	
	public String getVersion(){
		return config.version;
	}
	
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		util.Log("onDetachedFromWindow");
		handler.removeCallbacks(this);
		requestfreshad.running = false;
		running = false;
		locationTracker.removeUpdates();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case VISIBLE:
	        handler.removeCallbacks(this);	
            running = true;
            // the same tracker, which requestfreshad reads, resumes its updates
            locationTracker.requestLocationUpdates();
			// Waits out the buffered ad's remaining show time: with showTime 30 and a stored time
			// 10 s ago, diff is 10000 - 30000 = -20000, so the run waits 20000 ms; once that time
			// has passed it waits 2000 ms.
			long diff = 0;
			if (bufferedAd != null) {
				diff = System.currentTimeMillis()
						- bufferedAd.getCurrentTimeMillis() - bufferedAd.getAdHead().getShowTime()*1000;
				if(diff < 0)
					diff = Math.abs(diff);
				else
					diff = 2000;
				handler.postDelayed(this, diff);
				util.Log("diff:" + diff);
			} else {
				handler.post(this);
			}
			util.Log("WindowVisibility(VISIBLE):" + visibility);
			break;
		case INVISIBLE:
			util.Log("WindowVisibility(INVISIBLE):"
					+ visibility);
			break;
		case GONE:
			locationTracker.removeUpdates();
			util.Log("WindowVisibility(GONE):" + visibility);
			handler.removeCallbacks(this);
			requestfreshad.running = false;
			running = false;
			break;
		default:
			break;
		}
	}

	/**
	 * The fetch thread is held in one static slot, so a new one starts only when none exists or
	 * the last one has terminated.
	 */
	public void run() {
		util.Log("run...");
		if (running) {
			if (fetchThread == null) {
                fetchThread = new requestfreshad();
				fetchThread.start();
				util.Log("run start requestfreshad one...");
			} else {
				util.Log("thread state:" + fetchThread.getState().toString());
				if (fetchThread.getState() == Thread.State.TERMINATED) {
					fetchThread = new requestfreshad();
					fetchThread.start();
					util.Log("run start requestfreshad...");
				}
			}
		}
	}
	
	public void setOnAdListenerEx(AdListenerEx ae){
		util.adListenerEx=ae;
	}
}
