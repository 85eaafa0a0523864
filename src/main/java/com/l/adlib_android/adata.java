package com.l.adlib_android;

import java.util.List;

/**
 * A fetched ad: its head, its bodies (abody), when it arrived, and whether a click already took
 * it out of the queue (inBuffer).
 */
public class adata {
	private ahead head;
	private List bodies;
	private boolean inBuffer = false;
	private long currentTimeMillis;

	public adata(ahead head, List bodies) {
		this.head = head;
		this.bodies = bodies;
		this.currentTimeMillis = System.currentTimeMillis();
	}

	public ahead getAdHead() {
		return head;
	}

	public List getAdBody() {
		return bodies;
	}

	public boolean getInBuffer() {
		return inBuffer;
	}

	public void setInBuffer(boolean inBuffer) {
		this.inBuffer = inBuffer;
	}

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}
}
