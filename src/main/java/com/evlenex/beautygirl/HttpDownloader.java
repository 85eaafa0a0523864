/*
 * Fetches HTTP resources in three forms: the whole body as one string, the open response stream,
 * or a decoded bitmap. Each method opens its own HttpURLConnection. download and
 * getInputStreamFromURL also store their parsed address in the shared url field, which keeps only
 * the latest one. getBitMap is synchronized, so image loads through one instance run one at a
 * time.
 */
package com.evlenex.beautygirl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	
	private URL url = null;

	public String download(String urlStr) {

		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {

			url = new URL(urlStr);

			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			buffer = new BufferedReader(new InputStreamReader(urlConn

			.getInputStream()));

			// readLine strips the line terminators and nothing is put back between lines, so a
			// body of "a\nb" comes back as "ab".
			while ((line = buffer.readLine()) != null) {

				sb.append(line);

			}

		} catch (Exception e) {

			e.printStackTrace();
			// a failed or cut-off download gives null, not the part read
			return null;

		} finally {

			// the reader is still null when the connection could not be opened
			if (buffer != null) {
				try {

					buffer.close();

				} catch (IOException e) {

					e.printStackTrace();

				}
			}

		}

		return sb.toString();

	}
	
	/**
	 * Hands back the live response stream, or null on a malformed URL or I/O failure. The caller
	 * owns the stream and must close it, since the connection is never disconnected here.
	 */
	public InputStream getInputStreamFromURL(String urlStr){
		     InputStream inputStream=null;
			 try {
				url =new URL(urlStr);
				HttpURLConnection connection=(HttpURLConnection) url.openConnection();
				inputStream=connection.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return inputStream;
		    }

	public synchronized Bitmap getBitMap(String url) {
		Bitmap bitmap = null;

		URL myFileUrl = null;

		try {

			myFileUrl = new URL(url);

		} catch (MalformedURLException e) {

		}

		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) myFileUrl
					.openConnection();

			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			int len = conn.getContentLength();

			// getContentLength gives -1 when the server sends no length, so no buffer can be sized
			// and null is returned.
			if (len < 0)
				return bitmap;

			byte[] imgData = new byte[len];

			byte[] temp = new byte[512];

			int readLen = 0;

			int destPos = 0;

			// Each read asks for at most 512 bytes and never more than what remains. For len 1300,
			// the reads take 512, 512 and then 276 bytes. If the stream ends early, the tail of
			// imgData stays zero-filled.
			while (destPos < len
					&& (readLen = is.read(temp, 0,
							Math.min(temp.length, len - destPos))) > 0) {

				System.arraycopy(temp, 0, imgData, destPos, readLen);

				destPos += readLen;

			}

			// decodeByteArray yields null when the bytes are not an image format it can read.
			bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

		} catch (IOException e) {

		} finally {
			// also closes the response stream
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;

	}
}
