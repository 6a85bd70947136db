package com.drarivik.ShouJiKong.AppTime.state;

/**
 * Whether the app-usage-time feature is running in this process; the main screen stops it when
 * it closes.
 */
public class AppTimeState {

	private static volatile boolean running;

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean value) {
		running = value;
	}
}
