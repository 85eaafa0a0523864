/*
 * Shows a long toast saying the desktop wallpaper was set successfully, whenever this receiver
 * gets any intent it is registered for.
 */
package com.evlenex.beautygirl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Broadcastreceiver extends BroadcastReceiver {
	public void onReceive(Context context,Intent intent){
		Toast.makeText(context, "桌面壁纸设置成功！",Toast.LENGTH_LONG).show();
	}
}
