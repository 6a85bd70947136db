package com.drarivik.transfer.common.report.internal;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Statistics of the current send: peer type, file counts and sizes, time, speed and how it ended.
 */
public class TransferStatusReporter extends BaseReport {
	private static TransferStatusReporter instance = null;

	public static synchronized TransferStatusReporter getInstance() {
		if (instance == null) {
			instance = new TransferStatusReporter();
		}
		return instance;
	}

	private TransferStatusReporter() {
		super("mobile_m_fastpass_send_status");
	}

	public void setDeviceType(int type) {
		putInt("devtype", type);
	}

	public void setFileCount(int count) {
		putInt("files", count);
	}

	public void setMaxFileSize(long size) {
		putLong("maxsize", size);
	}

	public void setTotalSize(long size) {
		putLong("totalsize", size);
	}

	public void reportStatus(int status) {
		putInt("status", status);
	}

	public void setStatus(int status) {
		reportStatus(status);
	}

	public void reportSuccessCount(int count) {
		putInt("succeeded", count);
	}

	public void reportFailedCount(int count) {
		putInt("failed", count);
	}

	public void reportBytes(long bytes) {
		putLong("bytes", bytes);
	}

	public void reportTimeMillis(int millis) {
		putInt("time", millis);
	}

	public void reportSpeed(int kbPerSecond) {
		putInt("speed", kbPerSecond);
	}

	public void report() {
		send();
	}
}
