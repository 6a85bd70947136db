/*
 * One-shot timer task that calls PowerSaveCleaner.doClean with its clean type after a delay, each
 * instance owning its own Timer.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import java.util.Timer;
import java.util.TimerTask;

class CleanTask extends TimerTask {
	final PowerSaveCleaner owner;

	Timer timer = new Timer();
	int cleanType = 0;
	
	public CleanTask(final PowerSaveCleaner owner, int cleanType) {
        this.owner = owner;
        this.cleanType = cleanType;
    }
	
	@Override
	public void run() {
		owner.doClean(cleanType);
	}
	
	public void schedule(long timeout) {
		timer.schedule(this, timeout);
	}

	public void cancelTimer() {
		// Cancels this task's own timer, which drops the task if it has not yet run.
		timer.cancel();
	}
}
