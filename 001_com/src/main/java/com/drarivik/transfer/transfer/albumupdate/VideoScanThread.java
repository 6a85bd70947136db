package com.drarivik.transfer.transfer.albumupdate;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.MusicClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.VideoClassifyHelper;

/** Background scan that (re)loads the video and music classification of the media on storage. */
class VideoScanThread extends Thread {
	private final AlarmScheduler scheduler;

	VideoScanThread(AlarmScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		try {
			VideoClassifyHelper.getInstance(scheduler.context).pollScanResultFormDb();
			MusicClassifyHelper.getInstance(scheduler.context).pollScanResultFormDb();
		} catch (Exception ignored) {
		}
	}
}
