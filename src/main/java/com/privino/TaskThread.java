/*
 * Polls the controller's state every 50 ms until it is stopped and calls the matching controller
 * method; EIdle only sets the state to EReceiveAd, so the next pass fetches an ad.
 */
package com.privino;

// 广告状态机线程
class TaskThread extends Thread {
	final AdController controller;

	TaskThread(AdController adController) {
		controller = adController;
	}

	@Override
	public void run() {
		while (!(controller.stopped)) {
			switch (controller.state) {
			case EReceiveAd:
				controller.receiveAd();
				break;
			case EGetImgMaterial:
				controller.getImgMaterial();
				break;
			case ESendImpTrack:
				controller.sendImpTrack();
				break;
			case ESendThdImpTrack:
				controller.refreshAd();
				break;
			case ERefreshAd:
				controller.runAdLoop();
				break;
			case EIdle:
				controller.setState(AdState.EReceiveAd);
				break;
			}

			try {
				sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}
}
