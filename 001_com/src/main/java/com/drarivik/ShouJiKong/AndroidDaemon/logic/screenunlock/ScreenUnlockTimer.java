/*
 * Background thread that, each time the manager's screen signal is open, sleeps a minute and then
 * flushes the manager's elapsed screen-on time. It exits after setRunning(false), once its current
 * pass ends.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock;

import android.os.SystemClock;

/** 
 * 监听点亮屏幕时间的线程，以1分钟为间隔累加点亮时间
 *   
 */

class ScreenUnlockTimer extends Thread {
    ScreenUnlockManager manager;
	private volatile boolean running = true;

	ScreenUnlockTimer(ScreenUnlockManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {
		// Sets the baseline so the first flush measures from the thread's start.
		manager.lastUptime = SystemClock.uptimeMillis();
		while (running) {
			manager.unlockSignal.block(); 

				try {
					sleep(1000 * 60);
				} catch (Exception e) {
				}
				manager.flushElapsed();

		}		
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
