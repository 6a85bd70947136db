package com.drarivik.report.active;

import com.drarivik.stat.KInfocHelper;

/**
 * Reports that the app is active (the keep-alive flow's "report active" broadcast) as the
 * statistics' active-time record.
 */
public class ActiveReporter {
	public static void reportActive() {
		KInfocHelper.scheduleSecondaryReport();
	}
}
