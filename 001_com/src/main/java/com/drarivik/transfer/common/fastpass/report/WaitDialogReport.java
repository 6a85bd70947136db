/*
 * Measures how long the wait-for-PC dialog stayed up and reports that time together with the
 * action that closed it.
 */
package com.drarivik.transfer.common.fastpass.report;

import com.drarivik.transfer.common.utils.log.Logger;

public class WaitDialogReport extends BaseReport {

	private long startTime = -1;
	/**
	 * Not cleared after a report, so later reportAction calls send again and measure from the same
	 * start time.
	 */
	private boolean dialogShown = false;
	private long dismissTime = -1;

	public WaitDialogReport() {
		super("mobile_fastpass_waitpc");
	}

	public void startShowWaitDialog() {
		startTime = System.currentTimeMillis();
		dialogShown = true;
		Logger.log("mobile_fastpass_waitpc", "[startShowWaitDialog] mShowDialogTimestamp="
				+ startTime);
	}

	/**
	 * Sends only after startShowWaitDialog has run; staytime is the dismiss time minus the start
	 * time in ms, e.g. shown at 10000 and closed at 12500 gives 2500, with a negative result
	 * clamped to 0.
	 */
	public void reportAction(int action) {
		if (dialogShown) {
			dismissTime = System.currentTimeMillis();
			if (startTime < 0) {
				startTime = dismissTime;
			}

			int staytime = (int) (dismissTime - startTime);
			if (staytime < 0) {
				staytime = 0;
			}

			putInt("action", action);
			putInt("staytime", staytime);
			putInt("version", 1);

			send();
			Logger.log("mobile_fastpass_waitpc", "[reportAction] action=" + action
					+ " && mDismissDialogTimestamp=" + dismissTime
					+ " && staytime=" + staytime);
		}
	}
}
