/*
 * Fetches one banner ad in the background. When the queue is short, it posts the device and
 * location parameters, parses the returned ad head, and takes the ad body from a local file or
 * downloads it. It then enqueues the parsed ad and tells handler the result: message 200 for
 * success or an already-full queue, 300 for failure. When the head request fails, it rebuilds a
 * head from saved settings and reads the saved default body. The static context, locationManager
 * and handler must be set before start(), and running is true while run executes.
 */
package com.l.adlib_android;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class requestfreshad extends Thread {
	public static Context context;
	public static locationmanager locationManager;
	public static Handler handler;
	private final int queueLimit = 100;
	public static boolean running = false;

	private static void sendMessage(int what) {
		handler.sendMessage(handler.obtainMessage(what));

		util.Log("sendMessage..." + what);
	}

	private static String baseName(String name) {
		return name == null ? null : new File(name).getName();
	}
	
	@Override
	public void run() {
		String requestBody = "";
		
		running = true;
		
		try {
			// queueLimit/50 + 1 is 100/50 + 1 = 3 in integer arithmetic, so a request is made only
			// while fewer than 3 ads are queued.
			if (aqueue.getLength() < (queueLimit/50 + 1)) {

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
				// location[0] is -1, 1 or 2 from getLocationData, and lat/lng carry coordinates or
				// cell id and area code to match.
				requestParams.setLocation((byte) location[0]);
				requestParams.setLat(location[1]);
				requestParams.setLng(location[2]);
				String lastPosition = util.getSettingsparams(context, "lastposition").trim(); // "" before the first fetch
				// A saved value that is not numeric makes Integer.parseInt throw, which ends in
				// message 300.
				requestParams.setLastPosition(lastPosition.equals("") ? -1 : Integer.parseInt(lastPosition));

				String uriStr = "http://ads.example/AdShowService.asmx/GetAd";
				InputStream inputStream = net.PostData(
						uriStr,
						util.getPostHeadDataParams(requestParams));

				ahead adHead;
				// request failed: fall back to the saved default ad
				if (inputStream == null) {
					util.Log("Enqueue requestHead...null");
					// A blank setting falls back to a default: adid 0, turns 1, lastposition -1,
					// showtime 20. The "def" tag marks this head as the default ad.
					adHead = new ahead();
					adHead.setDef("def");
					adHead.setFileName(util.getSettingsparams(context, "filename"));
					adHead.setAdId(util.getSettingsparams(context, "adid").trim().equals("")?
							0
							: Integer.parseInt(util.getSettingsparams(context, "adid").trim()));
					adHead.setTurns(util.getSettingsparams(context, "turns").trim().equals("")?
							1
							: Integer.parseInt(util.getSettingsparams(context, "turns").trim()));
					adHead.setLastPosition(util.getSettingsparams(context, "lastposition").trim().equals("")?
							-1
							: Integer.parseInt(util.getSettingsparams(context, "lastposition").trim()));
					adHead.setShowTime(util.getSettingsparams(context, "showtime").trim().equals("")?
							20
							: Integer.parseInt(util.getSettingsparams(context, "showtime").trim()));

					// The default body is stored under the saved file name plus ".default", which
					// the download branch below writes when turns was at least 100.
					requestBody = util.ReadfromFile(context, util.getSettingsparams(
							context, "filename") + ".default");
					util.Log("ad from default log file...");
				} else {
					adHead = xparse
							.ParserXmlAdHead(util.StreamToString(inputStream));
					// A negative ad id goes to the listener as a code and counts as no ad, so
					// requestBody stays empty and message 300 is sent.
					if (adHead != null && adHead.getAdId() < 0) {
						util.setAdListenerEx(adHead.getAdId());
						adHead = null;
					}

					// head parsed with a valid ad id
					if (adHead != null) {
						// baseName keeps only the last path element of the name taken from the
						// URI, and that element is used as the local file name.
						adHead.setFileName(baseName(util.getFileNameFromUri(adHead.getUri())));
						adHead.setDef("");
						// if there is file in local
						File file = afile.contains(String.valueOf(adHead.getFileName()));
						if (file != null) { // logfile
							requestBody = util.ReadfromFile(context,
									file.getName());

							// Each reuse of the local copy refreshes its modification time.
							file.setLastModified(System.currentTimeMillis());

							util.Log("ad from log file..." + adHead.getAdId());
						} else {
							InputStream inputStream2 = net
									.getRequestDataFromNet(adHead.getUri().trim());

							// body downloaded
							if (inputStream2 != null) {
								requestBody = util.StreamToString(inputStream2);
								String filenamestr;
								// A turns value of 100 or more marks the ad as the new default.
								// 100 is subtracted (103 becomes 3), the head fields are saved to
								// settings, and the body is saved as ".default" rather than
								// registered with afile as ".ad".
								boolean ifsaved = adHead.getTurns() >= 100;
								if (ifsaved) {
									filenamestr = adHead.getFileName()
											+ ".default";
									adHead.setTurns(adHead.getTurns() - 100);
									// log for saving
									util.setSettingsparams(context, "adid",
											String.valueOf(adHead.getAdId()));
									util.setSettingsparams(context, "showtime",
											String.valueOf(adHead.getShowTime()));
									util.setSettingsparams(context, "turns",
											String.valueOf(adHead.getTurns()));
									util.setSettingsparams(context, "filename",
											adHead.getFileName());
									util.Log("aqueue.LENGTH:"
											+ aqueue.getLength());

									adHead.setDef("def");

								} else {
									filenamestr = adHead.getFileName() + ".ad";
									// Enqueue
									afile.setFile(filenamestr);
								}
								util.SavetoFile(context, filenamestr, requestBody);
								util.Log("ad from server..." + adHead.getAdId());
							} else {
								util.Log("requestBody...null");
							}
						}
					}
				}

				// requestBody is non-empty only on paths where adHead is non-null, so the calls
				// below cannot meet a null head.
				if (!requestBody.trim().equals("")) {
					util.setSettingsparams(context, "lastposition", String.valueOf(adHead.getLastPosition()));

					// A default ad is enqueued only when the queue is empty; otherwise only
					// success is reported, and the queued ads are left as they are.
					if (adHead.getDef().equalsIgnoreCase("def")
							&& aqueue.getLength() > 0) { // not enqueue
						sendMessage(200);
						util.setAdListenerEx(adHead.getAdId());
					} else {

						// A null parse result means the body could not be used, and message 300 is
						// sent.
						List adBody = xparse.ParserXmlAdBody(requestBody);

						if (adBody != null) {
							adata ad = new adata(adHead, adBody);
							aqueue.Enqueue(ad);
							util.Log("Enqueue..." + String.valueOf(adHead.getAdId())
									+ ".." + String.valueOf(aqueue.getLength()));

							sendMessage(200);
							util.setAdListenerEx(adHead.getAdId());
						} else {
							sendMessage(300);
						}
					}
				} else {
					sendMessage(300);

				}
			} else {
				// The queue already holds enough ads, so success is reported without a request.
				sendMessage(200);
			}
		} catch (Exception e) {
			sendMessage(300);
		} finally {
			// It is cleared in finally, so running reads false after every outcome, including an
			// exception.
			running = false;
		}

	}
}
