package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import android.os.SystemClock;

import com.drarivik.ShouJiKong.AndroidDaemon.db.ScreenUnlockPreferences;

public class StatClock {
	public static void initStartTimeIfNeeded() {
		// Zero means no begin time is stored yet, so an existing value is never overwritten.
		if (ScreenUnlockPreferences.getAppRunBeginMillis() == 0) {
			ScreenUnlockPreferences.recordAppRunBegin();
		}
	}

	public static int getElapsedSeconds() {
		// Uptime restarts at boot, and abs keeps the result non-negative if the stored begin
		// exceeds current uptime. Example: 125,400 ms apart gives 125.
		return (int) (Math.abs(SystemClock.uptimeMillis() - ScreenUnlockPreferences
				.getAppRunBeginMillis()) / 1000L);
	}
};
