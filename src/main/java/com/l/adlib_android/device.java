/*
 * Gathers device details into static fields: model, OS release and a numeric uid built from the
 * telephony device id. Init must run before uid is read. _toString renders every field as
 * key:value lines headed by os:0.
 */
package com.l.adlib_android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class device {	
	public static long uid;	
	
	public static String model;       
	public static String sdkVersion; 
	public static byte operator;
	public static byte connectionType;
	
	public static void Init(Context context){
		model = Build.MODEL;
		
		sdkVersion = Build.VERSION.RELEASE;
		
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String deviceId = tm.getDeviceId();
	    if (deviceId == null) // no telephony, or no id to be had
	    	deviceId = "";
	    // keep only the digits of the device id
	    String imei = "";
    	// Only digits are kept, then capped at 19: "35-12 A7" becomes 35127, and an id with no
    	// digits becomes 0.
    	for (int i = 0; i < deviceId.length(); i++) {
    		if (deviceId.charAt(i) >= '0' && deviceId.charAt(i) <= '9') {
    			imei += deviceId.charAt(i);
    		}
    	}
    	if (imei.length() == 0)
    	{
    		imei = "0";
    	}
    	else if (imei.length() > 19)
    	{
    		imei = imei.substring(0, 19);
    	}
		uid = Long.parseLong(imei);
	    
		Log.i("adsdk", deviceId);
		Log.i("adsdk", imei);
	    
		operator = -1;
		connectionType = -1;
	}
	
	public static String _toString(){
		String str = "";
		str+=("uid"+":"+uid+"\n");
		str+=("model"+":"+model+"\n");
		str+=("sdk"+":"+sdkVersion+"\n");
		str+=("operator"+":"+operator+"\n");
		str+=("connectiontype"+":"+connectionType+"\n");
		str = "os:0\n"+str;		
		return str;
	}
}
