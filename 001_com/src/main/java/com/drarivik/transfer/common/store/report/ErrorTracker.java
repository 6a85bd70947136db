package com.drarivik.transfer.common.store.report;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports errors of the receiving server by code (2: a file failed on the way).
 */
public class ErrorTracker extends BaseReport {
	private static final ErrorTracker instance = new ErrorTracker();

	public static ErrorTracker getInstance() {
		return instance;
	}

	private ErrorTracker() {
		super("mobile_m_fastpass_recv_error");
	}

	public synchronized void recordError(int code) {
		putInt("code", code);
		send();
	}
}
