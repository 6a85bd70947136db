package com.drarivik.transfer.common.report.internal;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports each transfer notification shown (progress or finished, sending or receiving).
 * sendVisible tells whether the send screen is in front.
 */
public class TransferStats extends BaseReport {
	public static volatile boolean sendVisible = false;

	public TransferStats() {
		super("mobile_m_fastpass_notify_show");
	}

	private void record(int type) {
		putInt("type", type);
		putBoolean("visible", sendVisible);
		send();
	}

	public void recordSendProgressNotice() {
		record(1);
	}

	public void recordReceiveProgressNotice() {
		record(2);
	}

	public void recordSendFinishNotice() {
		record(3);
	}

	public void recordReceiveFinishNotice() {
		record(4);
	}

	public void recordUnexportNotice() {
		record(5);
	}
}
