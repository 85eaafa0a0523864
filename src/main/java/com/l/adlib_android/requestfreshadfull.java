/*
 * Fetches a full-screen ad (ad type 2) in the background. It posts the same device and location
 * parameters as the banner fetch, but reads and saves its own last position under
 * "lastpositionfull". The downloaded body is parsed straight into AdViewFull.adBody, with no
 * queue, local cache or default ad. handler then gets 200 when that list is non-empty and 300
 * otherwise, and any exception also yields 300. The static context, locationManager and handler
 * must be set before start().
 */
package com.l.adlib_android;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

public class requestfreshadfull extends Thread {
	public static Context context;
	public static locationmanager locationManager;
	public static Handler handler;

	private static void sendMessage(int what) {
		handler.sendMessage(handler.obtainMessage(what));

		util.Log("sendMessage..." + what);
	}

	@Override
	public void run() {
		InputStream inputStream;
		try {
			ahead adHead = null;
			util.Log("requestHead...");
			double[] location = locationManager.getLocationData();

			param requestParams = new param();
			requestParams.setMid(config.appKey);
			requestParams.setUid(device.uid);
			requestParams.setOS((byte) 0);
			requestParams.setModel(device.model);
			requestParams.setSdk(device.sdkVersion);
			requestParams.setOperator(device.operator);
			requestParams.setConnectionType(device.connectionType);
			requestParams.setLocation((byte) location[0]);
			requestParams.setLat(location[1]);
			requestParams.setLng(location[2]);
			String lastPosition = util.getSettingsparams(context, "lastpositionfull").trim(); // "" before the first fetch
			requestParams.setLastPosition(lastPosition.equals("") ? -1 : Integer.parseInt(lastPosition));
			// Ad type 2 is the only parameter that differs from the banner request.
			requestParams.setAdType((byte) 2);

			String uriStr = "http://ads.example/AdShowService.asmx/GetAd";
			inputStream = net.PostData(
					uriStr,
					util.getPostHeadDataParams(requestParams));

			// request failed
			if (inputStream == null) {
				util.Log("Enqueue requestHeadfull...null");
			} else {
				adHead = xparse
						.ParserXmlAdHead(util.StreamToString(inputStream));
				util.Log("Enqueue adHead:" + adHead.toString());

				inputStream = net
						.getRequestDataFromNet(adHead.getUri().trim());

				// body downloaded
				if (inputStream != null) {

					AdViewFull.adBody = xparse.ParserXmlAdBody(util.StreamToString(inputStream));
				} else {
					util.Log("requestBody...null");
				}
			}

			// Success is judged by the shared AdViewFull.adBody list rather than by this run's
			// download, and the last position is saved only on success.
			if (AdViewFull.adBody.size() > 0) {
				util.setAdListenerEx(adHead.getAdId());
				util.setSettingsparams(context, "lastpositionfull", String.valueOf(adHead.getLastPosition()));
				sendMessage(200);
			} else {
				sendMessage(300);
			}

		} catch (Exception e) {
			sendMessage(300);

		}

	}
}
