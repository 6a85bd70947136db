package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * Background loop that scans running apps and periodically records run times for its owner. Stop
 * it with setRunning(false).
 */
class StatTimerThread extends Thread {
	private boolean running;
	final AppRunStatMonitor owner;

	StatTimerThread(final AppRunStatMonitor owner) {
		super();
		this.running = true;
		this.owner = owner;
	}

	@Override
	public void run() {
		boolean first = true;
		int loop = 0;
		// Passes are at least 2 s apart, so 30 passes span about 60 s plus the time spent blocked
		// and scanning.
		while (this.running) {
			try {
				// Waits on the owner's screen condition before every scan. The loop carries on
				// after any exception or error from either call.
				this.owner.screenCondition.block();
				this.owner.scanRunningApps();
			} catch (final Exception e1) {
				Logger.logError("AppRunStat",
						"Timer running :" + e1.getMessage());
			} catch (final Error e) {
			}
			try {
				Thread.sleep(2000L);
			} catch (final Exception ex) {
			}
			// record on the first pass, then once every 30 passes
			if (first) {
				this.owner.recordRunTimes();
			}
			// The counter reaches 30 on passes 30, 60, 90 and so on. Together with the first pass,
			// records happen on passes 1, 30, 60...
			if (++loop < 30) {
				first = false;
				continue;
			}
			this.owner.recordRunTimes();
			loop = 0;
			first = false;
		}
	}

	public void setRunning(final boolean run) {
		this.running = run;
	}
}
