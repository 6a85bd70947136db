package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

/**
 * Callback for found devices and discovery state changes; the notifying side defines the state
 * values.
 */
public abstract interface DiscoveryListener {
	
	void onDeviceFound(LanDeviceInfo deviceInfo);
	
	void onStateChanged(int state);
	
}
