package com.drarivik.transfer.common.store.report;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports how the receipt of one file ended (received whole, broken off, cancelled).
 */
public class TransferReport extends BaseReport {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCELLED = 3;

	public TransferReport() {
		super("mobile_m_fastpass_recv_file");
	}

	public void setPath(String name) {
		putString("name", name);
	}

	public void setResult(int result) {
		putInt("result", result);
	}
}
