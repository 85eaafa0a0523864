/*
 * Sends HTTP requests for the ad SDK. openUrl issues a GET and hands back the body stream.
 * postData and postDataToHost POST a string to port 8090, either on the default host or on a given
 * one, and return the body through readStream; on failure or a non-200 status they return an empty
 * string. Before each POST, updateProxy reads the preferred APN proxy when the network is not
 * Wi-Fi. It stores the proxy in static fields through setProxy and copies it into the process-wide
 * http.proxy* system properties through applyProxySettings, so the proxy state is shared by every
 * call.
 */
package com.privino;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * 与服务器通信获取广告信息
 *
 */
public  class AdHttpClient {
	 /**
	  * The last proxy and port read from the APN table. They are kept between calls so the Wi-Fi
	  * branch of updateProxy can tell whether a proxy was applied earlier.
	  */
	 static String apnProxy = null;
	 static String apnPort = null;
	/**
	 * 从指定URL获取广告信息
	 * 
	 * @param url
	 * @return 响应码为200时的输入流，否则为null
	 */
	public static InputStream openUrl(String url) {
		// On status 200 the connection is not disconnected here, because the returned stream would
		// close with it; the caller owns the stream and must close it.
		URL myFileUrl = null;
		HttpURLConnection conn = null;

		// Stays null on a non-200 status or on any exception.
		InputStream is = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code == 200) {
				is = conn.getInputStream();
			} else {
				// The connection is disconnected only on failure, because disconnecting after a
				// 200 would close the stream handed to the caller.
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w("adsdk:ad", "Obtain picture information failure where get from intenet");
		}
		return is;
	}

	/**
	 * Post服务器端数据.
	 * 
	 * @param context
	 * @param data
	 * @return 服务器返回的字符串
	 */
	public static String postData(Context context, String data) {
		// Returned unchanged on a non-200 status or an exception, so an empty string stands for
		// both a failure and an empty body.
		String result = "";
		HttpURLConnection conn = null;
		// Runs before the connection opens, so the proxy properties are already set when it
		// connects.
		updateProxy(context);
		try {
			URL url = new URL("http://ads.example:8090");
			conn = (HttpURLConnection) url.openConnection();
			// The connect timeout is 3 s here, against 5 s in postDataToHost.
			conn.setConnectTimeout(3000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			// Uses the platform default charset. A null data throws, which leads to an empty
			// result.
			conn.getOutputStream().write(data.getBytes());
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			int code = conn.getResponseCode();
			if (code == 200) {
				result = readStream(conn.getInputStream());
			}
		} catch (Exception e) {
			Log.w("adsdk_ad:", "Connection network failure1");
		} finally{
			if(conn != null){
				// Runs on every path; a 200 body has already been copied into result by this
				// point.
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 向指定主机发送数据，主机为空串时使用默认服务器
	 * 
	 * @param context
	 * @param host
	 * @param data
	 * @return 服务器返回的字符串
	 */
	public static String postDataToHost(Context context, String host, String data) {
		String result = "";

		HttpURLConnection conn = null;
		updateProxy(context);
		try {
			URL url = new URL("".equals(host) ? "http://ads.example:8090" : "http://" + host + ":8090");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.getOutputStream().write(data.getBytes());
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			int code = conn.getResponseCode();
			if (code == 200) {
				result = readStream(conn.getInputStream());
			}
		} catch (Exception e) {
			Log.w("adsdk_ad:", "Connection network failure2");
		} finally{
			if(conn != null){
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 读取流中数据
	 * 
	 * @param inputStream
	 * @return 按行读取并以换行符连接的内容
	 */
	public static String readStream(InputStream inputStream) {

		// Decodes with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder builder = new StringBuilder();
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				// readLine strips each line ending and one "\n" is appended, so "a\r\nb" becomes
				// "a\nb\n".
				builder.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				// Closes the caller's stream, including after a read error; any text read before
				// the error is still returned.
				inputStream.close();
			} catch (IOException e) {
			}
		}

		return builder.toString();
	}

	/**
	 * Written by setProxy and read by applyProxySettings.
	 */
	private static String proxyHost;
    private static String proxyPort;
    private static String proxyUser;
    private static String proxyPassword;

    /**
     * Returns the system properties when a host is set, otherwise null; updateProxy ignores the
     * return value.
     */
    private static Properties applyProxySettings() {
        Properties props = null;
        // An empty or null host removes the proxy properties set before.
        if (proxyHost != null && proxyHost.length() > 0) {
            props = System.getProperties();
            props.setProperty("http.proxyHost", proxyHost);
        	props.setProperty("http.proxyPort", proxyPort);
            // The user and password are written only when a user is set, and the else branch
            // clears only the host and port.
            if (proxyUser != null && proxyUser.length() > 0) {
                props.setProperty("http.proxyUser", proxyUser);
                props.setProperty("http.proxyPassword", proxyPassword);
            }
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        return props;
    }
    
    /**
     * On a network other than Wi-Fi this re-reads the preferred APN and applies its proxy. On
     * Wi-Fi it clears the proxy only if both stored values are non-null. With no active network
     * nothing changes.
     */
    public static void updateProxy(Context context) {    
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo  networkInfo = cm.getActiveNetworkInfo();
    	   if (networkInfo != null) {
    	   String typeName = networkInfo.getTypeName();
    	   // getTypeName gives "WIFI" for Wi-Fi and, for example, "MOBILE" for cellular.
    	   if(!typeName.endsWith("WIFI")){
    	   Uri uri = Uri.parse("content://telephony/carriers/preferapn");   
    	   Cursor mCursor = context.getContentResolver().query(uri, null, null, null, null);   
    	    // A null cursor keeps the previous apnProxy and apnPort, which are then applied again.
    	    if (mCursor != null) {
    	     // When there are several rows, the last one wins.
    	     while (mCursor.moveToNext()) { 
    	      apnProxy = mCursor.getString(mCursor.getColumnIndex("proxy"));  
    	      apnPort = mCursor.getString(mCursor.getColumnIndex("port"));   
    	     }
    	     mCursor.close();
    	    } 
    	    // The two-argument setProxy leaves any stored user and password in place.
    	    AdHttpClient.setProxy(apnProxy,apnPort);
    	    applyProxySettings();
    	   }
    	   else {
    	    if (apnProxy != null && apnPort != null) {  
    	     apnProxy=null;
    	     apnPort=null;     
    	     AdHttpClient.setProxy(apnProxy,apnPort);
    	     applyProxySettings();
    	    }
    	   }
    	   }
    	  }
    public static void setProxy(String host, String port) {
        setProxy(host, port, null, null);
    }

    /**
     * The user and password are replaced only when a non-empty password is given; otherwise the
     * values from an earlier call stay.
     */
    public static void setProxy(String hostname, String port, String username, String password) {
        proxyHost = hostname;
        proxyPort = port;
        if (password != null && password.length() > 0) {
            proxyUser = username;
            proxyPassword = password;
        }
    }
}
