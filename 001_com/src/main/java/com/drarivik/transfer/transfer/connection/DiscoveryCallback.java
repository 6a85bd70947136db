package com.drarivik.transfer.transfer.connection;

import com.drarivik.transfer.service.IDiscoveryService;

/**
 * Told the discovery service once ServiceManager2 has bound it.
 */
public interface DiscoveryCallback {
	void onDiscoveryConnected(IDiscoveryService service);
}
