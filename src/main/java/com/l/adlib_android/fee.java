/*
 * Sends a fee uri on its own thread, posting the part after '?' to the part before it.
 */
package com.l.adlib_android;

public class fee extends Thread {

	private String feeUri;

	public fee(String feeUri) {
		super();
		this.feeUri = feeUri;
	}

	@Override
	public void run() {
		String data = this.feeUri.split("\\?")[1];
		String uri = this.feeUri.split("\\?")[0];
		net.PostData(uri, data);
	}

}
