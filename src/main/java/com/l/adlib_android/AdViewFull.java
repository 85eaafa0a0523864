package com.l.adlib_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen ad list. It opens with a progress dialog and starts requestfreshadfull, which
 * fetches the bodies into adBody; AdViewFullHandler then maps them into the list and dismisses
 * the dialog.
 */
public class AdViewFull extends Activity {

	// the bodies fetched by requestfreshadfull
	static List adBody = new ArrayList();

	// the bodies the list shows, and one item (image, title, message) for each
	List records;
	List<Map<String, Object>> listItems;

	ListView listView;
	TextView recordsIndicator;
	ProgressDialog dialog;

	private locationmanager locationTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		recordsIndicator = new TextView(this);
		recordsIndicator.setVisibility(View.INVISIBLE);
		layout.addView(recordsIndicator);
		listView = new ListView(this);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(layout);
		dialog = ProgressDialog.show(this, null, "Loading...");

		adBody = new ArrayList();
		locationTracker = new locationmanager(this);
		requestfreshadfull.context = this;
		requestfreshadfull.handler = new AdViewFullHandler(this);
		requestfreshadfull.locationManager = locationTracker;
		new requestfreshadfull().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationTracker.removeUpdates();
	}

	/**
	 * Maps the fetched bodies into list items: an image body gives its picture and caption, a
	 * text body its title and message.
	 */
	void mapping() {
		records = adBody;
		listItems = new ArrayList<Map<String, Object>>();
		for (Object o : records) {
			abody body = (abody) o;
			Map<String, Object> item = new HashMap<String, Object>();
			if (body.getType().equalsIgnoreCase("IMG")) {
				item.put("image", util.decodeBase64strToBitmap(body.getContent()));
				item.put("title", body.getFooterCaption());
			} else {
				item.put("title", body.getTitle());
				item.put("message", body.getMessage());
			}
			listItems.add(item);
		}
		recordsIndicator.setText(records.size() + " ads");
	}
}
