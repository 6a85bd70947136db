package com.drarivik.transfer.transfer.albumupdate;

/** Retries the scheduler's updateAlbumClassifyIfDue once the network is back. */
class AlbumClassifyRetry implements Runnable {
	private final ScheduleReceiver receiver;

	AlbumClassifyRetry(ScheduleReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.scheduler.updateAlbumClassifyIfDue();
	}
}
