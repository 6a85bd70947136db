/*
 * Runs on each timer tick: it logs the tick, records run time on the given ScreenUnlockManager,
 * then checks for a new day.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.util.TimerTask;

class ScreenUnlockTimerTask extends TimerTask {

	ScreenUnlockTimerTask(ScreenUnlockManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		Logger.e("ScreenUnlockManager", "OnTimer");
		manager.recordRunTime();
		manager.reportIfNewDay();
	}

	final ScreenUnlockManager manager;
}
