/*
 * A TimerTask that, on every run, sends the ad view's handler a new message whose what is 1.
 */
package com.privino;

import android.os.Message;

import java.util.TimerTask;

/*
 * 定时器任务，定时向Handler发送消息
 * */

public class RefreshTimerTask extends TimerTask {
	final AdView2 adView;

	public RefreshTimerTask(AdView2 adView2) {
		this.adView = adView2;
	}
	
	public void run() {
		/*发送给Handler*/
		Message m=new Message();
		m.what=1;
		this.adView.handler.sendMessage(m);
	}
}
