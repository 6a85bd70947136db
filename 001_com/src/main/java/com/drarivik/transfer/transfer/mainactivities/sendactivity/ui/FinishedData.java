package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

/**
 * The figures of a finished send, kept until the progress bar has run to its end.
 */
class FinishedData {
	final KSendFileActivity activity;
	String deviceName;
	int filesDone;
	int filesTotal;
	long transferedBytes;
	long duration;

	FinishedData(KSendFileActivity activity) {
		this.activity = activity;
	}
}
