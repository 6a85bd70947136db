package com.drarivik.transfer.transfer.transdata.handler;

/**
 * Told the transfer speed (bytes per second) that SpeedMonitor measured over its window.
 */
public interface SpeedListener {
	void onSpeedChanged(long speed);
}
