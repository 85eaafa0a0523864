/*
 * Calls reportAdData once every AdController.retryInterval seconds, rereading the interval each
 * cycle, until the controller is stopped; exceptions, interrupts included, are ignored.
 */
package com.privino;

// 广告刷新计时器线程
class RefreshThread extends Thread {
	final AdController controller;

	RefreshThread(AdController adController) {
		controller = adController;
	}

	@Override
	public void run() {
		int sleepTimeInSeconds = 40;

		while (!(controller.stopped)) {
			try {
				sleepTimeInSeconds = AdController.retryInterval;

				// 每隔指定秒数调用一次
				sleep(sleepTimeInSeconds * 1000);

				controller.reportAdData();

			} catch (Exception e) {

			}
		}
	}
}
