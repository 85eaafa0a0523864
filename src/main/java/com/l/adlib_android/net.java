/*
 * HTTP helpers for the ad requests: two POST variants on the Apache client (a raw string body or a
 * form map), two GET variants over HttpURLConnection, and a bitmap download. The four
 * stream-returning methods return null on a non-200 status or on any exception. They then pass the
 * status code or the exception message, as text, to util.setAdListenerEx, so callers test for null
 * rather than catch. Those four use a 30 s connect timeout and a 60 s read timeout; the bitmap
 * download sets only the connect timeout.
 */
package com.l.adlib_android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class net {

	/**
	 * Sends requestBody as a UTF-8 string. The Content-Type header declares it form-urlencoded, so
	 * the caller must already have encoded it that way. A null body sends an empty POST with no
	 * Content-Type.
	 */
	public static InputStream PostData(String urlStr, String requestBody) {
		InputStream postStream = null;
		HttpParams params = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		// A new client is built on each call, and its connection manager is shut down in finally,
		// so no connection is kept between calls.
		HttpClient httpClient = new DefaultHttpClient(params);		
		try {
			HttpPost httpPost = new HttpPost(urlStr);

			if (requestBody != null){
				httpPost.setEntity(new StringEntity(requestBody, HTTP.UTF_8));
				httpPost.setHeader(HTTP.CONTENT_TYPE,
						URLEncodedUtils.CONTENT_TYPE);
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);


			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				postStream = new BufferedHttpEntity(httpResponse.getEntity()).getContent(); // read before the shutdown below closes the connection
			}else{
				// On a non-200 status the listener gets the numeric code as text, for example
				// "404", and null is returned.
				util.setAdListenerEx(String.valueOf(httpResponse.getStatusLine().getStatusCode()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null" instead of throwing.
			util.setAdListenerEx(String.valueOf(e.getMessage()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return postStream;
	}

	/**
	 * Each map entry becomes a name/value pair, and UrlEncodedFormEntity encodes the pairs in
	 * UTF-8. Keys and values are cast to String, so a non-String entry throws ClassCastException,
	 * which the catch turns into a null result. A null map sends an empty POST.
	 */
	public static InputStream PostData(String urlStr, Map requestBody) {
		InputStream postStream = null;
		HttpParams params = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpClient httpClient = new DefaultHttpClient(params);
		try {
			HttpPost httpPost = new HttpPost(urlStr);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			if (requestBody != null) {
			
					for (Object key : requestBody.keySet()) {
						pairs.add(new BasicNameValuePair((String) key,
								(String) requestBody.get(key)));
					}
					httpPost.setEntity(new UrlEncodedFormEntity(pairs,
							HTTP.UTF_8));					
			}

			HttpResponse httpResponse = httpClient.execute(httpPost);

			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				postStream = new BufferedHttpEntity(httpResponse.getEntity()).getContent(); // read before the shutdown below closes the connection
			}else{
				util.setAdListenerEx(String.valueOf(httpResponse.getStatusLine().getStatusCode()));
				postStream = null;
			}		
		} catch (Exception e) {
			e.printStackTrace();
			util.setAdListenerEx(String.valueOf(e.getMessage()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return postStream;
	}

	public static InputStream getRequestDataFromNet(String requestStr) {
		util.Log("requestBody..." + requestStr);

		InputStream inputStream = null;

		try {
			// generate url
			int pos = requestStr.lastIndexOf("/");
			// Only the part after the last slash is URL-encoded: ".../ads/my file.xml" becomes
			// ".../ads/my+file.xml". With no slash, pos is -1 and substring(0, -1) throws, which
			// ends in null. URLEncoder.encode without a charset uses the platform default.
			URL url = new URL(requestStr.substring(0, pos) + "/"
					+ URLEncoder.encode(requestStr.substring(pos + 1)));

			URLConnection conn = null;
			conn = url.openConnection();

			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);

			// 连接网络
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			// getResponseCode sends the request; the cast requires an http or https URL, and any
			// other scheme throws ClassCastException.
			int responseCode = httpConn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				// The connection stays open on success; the caller owns the returned stream and
				// must close it.
				inputStream = httpConn.getInputStream();	
			} else{
				httpConn.disconnect();
				util.setAdListenerEx(String.valueOf(responseCode));
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			util.setAdListenerEx(String.valueOf(e.getMessage()));
		}

		return inputStream;
	}

	/**
	 * Works like getRequestDataFromNet, but the uri is used unchanged, with no encoding of its
	 * last segment.
	 */
	public static InputStream requestFeeUri(String uri) {
		util.Log("requestFeeUri..." + uri);

		InputStream inputStream = null;

		try {
			// generate url
			URL url = new URL(uri);
			URLConnection conn = url.openConnection();

			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);

			// 连接网络
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			int responseCode = httpConn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				inputStream = httpConn.getInputStream();	
			} else{
				httpConn.disconnect();
				util.setAdListenerEx(String.valueOf(responseCode));
			}

		} catch (Exception e) {
			e.printStackTrace();
			util.setAdListenerEx(String.valueOf(e.getMessage()));
		}

		return inputStream;
	}

	/**
	 * Unlike the other helpers this is an instance method. It returns null for a malformed URL,
	 * for an I/O failure, or for data that BitmapFactory cannot decode.
	 */
	public Bitmap getNetBitmap(String strUrl){
		
		URL url;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		
		Bitmap bmp = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setDoInput(true);
			conn.setConnectTimeout(30 * 1000);
			conn.connect();
			
            InputStream is = conn.getInputStream();   
            bmp = BitmapFactory.decodeStream(is); 
            
            is.close();
        } catch(IOException e) {   
            e.printStackTrace();    
            util.Log(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null)
                conn.disconnect(); // also closes its stream
        }
		
		return bmp;
	}
	
	public String httpRequestGet(){
        String         result = "";
        BufferedReader br=null;
        HttpURLConnection  connection = null;
        URL url=null; 

        try { 
            url =new URL("");
        } catch (MalformedURLException e1) { 
            e1.printStackTrace();
        }

        if (url!=null){
           try {
              connection=(HttpURLConnection)url.openConnection();
              url.openConnection();
              InputStreamReader isr=new InputStreamReader(connection.getInputStream());

              br = new BufferedReader(isr,8192);

              String line = null;
              while (( line = br.readLine()) != null){
                  result += line + "\n";
              }
              isr.close();
              connection.disconnect();
           }catch(IOException e){

            }
        }else{
            result="";
        }
        return result;
    }
}
