package com.drarivik.transfer.common.report.internal;

import com.drarivik.transfer.common.fastpass.report.DisconnectReport;

/**
 * Reports why the active device was dropped: the reason set last is sent with the device's id.
 */
public class ConnectionEvents {
	public static final int REASON_WIFI_DISCONNECTED = 1;
	public static final int REASON_UNTRUSTED_DEVICE = 2;

	private static final ConnectionEvents instance = new ConnectionEvents();

	private int reason = 0;

	public static ConnectionEvents getInstance() {
		return instance;
	}

	public synchronized void setDisconnectReason(int reason) {
		this.reason = reason;
	}

	/** Sends the disconnect with the pending reason, which then goes back to none. */
	public synchronized void reportDisconnect(String deviceId) {
		DisconnectReport report = new DisconnectReport();
		report.setPcId(deviceId);
		report.setDisconnectType(reason);
		report.report();
		reason = 0;
	}
}
