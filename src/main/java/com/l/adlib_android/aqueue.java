package com.l.adlib_android;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide queue of fetched ads. Next() cycles through them; each showing uses one of the
 * ad's turns and an ad leaves the queue when its turns are used up, or when a click launched its
 * action (Deleted).
 */
public class aqueue {

	private static List queue = new ArrayList();

	// index of the ad Next() returned last
	private static int position = -1;

	public static synchronized int getLength() {
		return queue.size();
	}

	public static synchronized void Enqueue(adata ad) {
		queue.add(ad);
	}

	/**
	 * The ad to show next, or null when the queue is empty.
	 */
	public static synchronized adata Next() {
		if (queue.isEmpty())
			return null;
		position = (position + 1) % queue.size();
		adata ad = (adata) queue.get(position);
		ad.getAdHead().setTurns(ad.getAdHead().getTurns() - 1);
		if (ad.getAdHead().getTurns() <= 0)
			remove();
		return ad;
	}

	/**
	 * Takes the ad shown last out of the queue.
	 */
	public static synchronized void Deleted() {
		if (position >= 0 && position < queue.size())
			remove();
	}

	private static void remove() {
		queue.remove(position);
		position--;
	}
}
