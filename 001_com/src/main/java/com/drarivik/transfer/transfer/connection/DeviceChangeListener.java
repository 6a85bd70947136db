package com.drarivik.transfer.transfer.connection;

/**
 * Told the name of the newly active device ("" when none is).
 */
public interface DeviceChangeListener {
	void onChanged(String deviceName);
}
