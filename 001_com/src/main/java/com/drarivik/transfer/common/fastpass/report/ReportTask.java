/*
 * Runnable that passes a report's params to StatReporter with its event name and immediacy flag,
 * then posts message 1 so that the after-report hook runs on the thread of BaseReport.handler.
 */
package com.drarivik.transfer.common.fastpass.report;

import com.drarivik.transfer.common.stat.StatReporter;

import java.util.Map;

class ReportTask implements Runnable {
	final BaseReport report;
	final Map params;

	ReportTask(final BaseReport report, final Map params) {
		this.report = report;
		this.params = params;
	}

	@Override
	public void run() {
    	StatReporter.reportEvent(params, report.eventName, report.sendImmediately);
		BaseReport.handler.obtainMessage(1, report).sendToTarget();
	}
}
