package com.drarivik.transfer.common.report.stats;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports that the user opened the send screen from a transfer notification.
 */
public class NotifyStats extends BaseReport {
	public NotifyStats() {
		super("mobile_m_fastpass_notify_click");
	}

	public void reportSendFile() {
		putInt("type", 1);
		send();
	}

	public void reportSendFinish() {
		putInt("type", 3);
		send();
	}
}
