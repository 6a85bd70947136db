package com.drarivik.transfer.transfer.albumupdate;

/** Fetches and applies the wake-up setting off the main thread. */
class WakeUpCheckThread extends Thread {
	private final AlarmScheduler scheduler;

	WakeUpCheckThread(AlarmScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		new WakeUpSettingFetcher(scheduler.context).fetchAndApply();
	}
}
