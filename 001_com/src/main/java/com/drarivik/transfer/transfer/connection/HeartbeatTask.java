package com.drarivik.transfer.transfer.connection;

import java.util.TimerTask;

/**
 * Idle-timer task: checks that the active device is still trusted.
 */
class HeartbeatTask extends TimerTask {
	private final ConnectionManager manager;

	HeartbeatTask(ConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.checkActiveDeviceTrust();
	}
}
