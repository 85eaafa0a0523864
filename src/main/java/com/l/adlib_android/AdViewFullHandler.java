/*
 * On message 200, rebuilds the owner's list through mapping and a new adapter, and shows the
 * records indicator only when records exist. Any message dismisses the owner's dialog.
 */
package com.l.adlib_android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class AdViewFullHandler extends Handler {

	final AdViewFull owner;

	AdViewFullHandler(AdViewFull owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 200:
			owner.mapping();
			owner.listView.setAdapter(new AdListAdapter(owner, owner.listItems));// list view
			if (owner.records.size() > 0)
				owner.recordsIndicator.setVisibility(View.VISIBLE);
			else
				owner.recordsIndicator.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		if (owner.dialog != null)
			owner.dialog.dismiss();
	}
}
