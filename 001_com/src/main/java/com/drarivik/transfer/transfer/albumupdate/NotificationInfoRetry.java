package com.drarivik.transfer.transfer.albumupdate;

/** Retries the scheduler's updateNotificationInfoIfDue once the network is back. */
class NotificationInfoRetry implements Runnable {
	private final ScheduleReceiver receiver;

	NotificationInfoRetry(ScheduleReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.scheduler.updateNotificationInfoIfDue();
	}
}
