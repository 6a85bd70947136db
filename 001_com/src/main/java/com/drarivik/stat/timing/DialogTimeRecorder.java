package com.drarivik.stat.timing;

/**
 * Remembers when the main screen last checked whether to offer its recommendation dialog.
 */
public class DialogTimeRecorder {

	private static final DialogTimeRecorder INSTANCE = new DialogTimeRecorder();

	private volatile long lastCheckTime;

	public static DialogTimeRecorder getInstance() {
		return INSTANCE;
	}

	public void setLastCheckTime(long time) {
		lastCheckTime = time;
	}
}
