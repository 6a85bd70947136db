/*
 * Feeds discovery broadcasts into a LanScanManager: begin and end actions are forwarded with their
 * index extra, and device-found actions are looked up through the discovery service and queued.
 */
package com.drarivik.transfer.transfer.transdata.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.bean.LanDeviceInfo;

class DiscoveryReceiver extends BroadcastReceiver {
	
	final LanScanManager manager;
	
	DiscoveryReceiver(LanScanManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.drarivik.transfer.DISCOVERY_BEGIN".equals(action)) {
			// A missing index extra defaults to 0.
			int nType = intent.getIntExtra("index", 0);
			manager.notifyScanBegin(nType);
		} else if ("com.drarivik.transfer.DISCOVERY_END".equals(action)) {
			int nType = intent.getIntExtra("index", 0);
			manager.notifyScanEnd(nType);
		} else if ("com.drarivik.transfer.DISCOVERY_DEVICE_FOUND".equals(action)) {
			String identity = intent.getStringExtra("identity");
			Logger.debug("LanScanManager", ">>>>> ACTION_DISCOVERY_DEVICE_FOUND:::identity=" + identity);
			// Identities already seen are ignored, so repeated broadcasts queue a device at most
			// once until startScan clears the list; the lookup is skipped while discoveryService
			// is null.
			if (!manager.seenIdentities.contains(identity)) {
				try {
					if (manager.discoveryService != null) {
						LanDeviceInfo device = manager.discoveryService.getDevice(identity);
						if (device != null) {
							if (device.isTrusted()) {
								manager.progress.onTrustedDeviceFound();
							} else {
								manager.progress.onUntrustedDeviceFound();
							}
							
							// The device's own id, not the broadcast identity, is recorded as
							// seen, so the duplicate check only works when the two match.
							manager.seenIdentities.add(device.getDeviceId());
							manager.deviceQueue.offer(device);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
