package com.drarivik.transfer.common.report.internal;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports that a LAN scan was shown, with the Wi-Fi state it ran in (100 or 101).
 */
public class ProgressNotifier extends BaseReport {
	public ProgressNotifier() {
		super("mobile_m_fastpass_scan");
	}

	public void setState(int state) {
		putInt("state", state);
	}

	public void show() {
		send();
	}
}
