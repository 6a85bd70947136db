package com.drarivik.transfer.transfer.albumupdate;

/** Retries the scheduler's checkWakeUpSettingIfDue once the network is back. */
class WakeUpSettingRetry implements Runnable {
	private final ScheduleReceiver receiver;

	WakeUpSettingRetry(ScheduleReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.scheduler.checkWakeUpSettingIfDue();
	}
}
