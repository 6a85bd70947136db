package com.drarivik.ShouJiKongService.selfupgrade.broadcast;

/**
 * Receives one of the NETWORK_TYPE_* values, and only when the class has changed.
 */
public interface NetworkListener {
	
	public void onNetworkStateChanged(int state);
}
