/*
 * Turns discovery broadcasts into calls on the scan manager it was built with. Begin and end
 * events pass their scan type straight to the manager's listeners. A found event is first checked
 * against identities already seen, then resolved into full device details through the manager's
 * remote discovery service. The device is then counted as a PC or a phone in the report and queued
 * for the scan thread to deliver.
 */
package com.drarivik.transfer.transfer.transdata.lanscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.bean.LanDeviceInfo;

class DiscoveryReceiver extends BroadcastReceiver {

	private static final String TAG = "LanScanManager";

	static final String ACTION_DISCOVERY_BEGIN = "com.drarivik.transfer.DISCOVERY_BEGIN";
	static final String ACTION_DISCOVERY_END = "com.drarivik.transfer.DISCOVERY_END";
	static final String ACTION_DISCOVERY_DEVICE_FOUND = "com.drarivik.transfer.DISCOVERY_DEVICE_FOUND";
	static final String EXTRA_DISCOVERY_INDEX = "index";
	static final String EXTRA_DISCOVERY_DEVICE_IDENTITY = "identity";

	final LanScanManager manager;

	DiscoveryReceiver(LanScanManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (ACTION_DISCOVERY_BEGIN.equals(action)) {
			// A missing index extra reads as scan type 0.
			int nScanType = intent.getIntExtra(EXTRA_DISCOVERY_INDEX, 0);
			manager.notifyDiscoveryBegin(nScanType);
		} else if (ACTION_DISCOVERY_END.equals(action)) {
			int nScanType = intent.getIntExtra(EXTRA_DISCOVERY_INDEX, 0);
			manager.notifyDiscoveryEnd(nScanType);
		} else if (ACTION_DISCOVERY_DEVICE_FOUND.equals(action)) {

			String identity = intent.getStringExtra(EXTRA_DISCOVERY_DEVICE_IDENTITY);
			Logger.debug(TAG, ">>>>> ACTION_DISCOVERY_DEVICE_FOUND:::identity=" + identity);

			// Identities already seen are skipped, and the list is only emptied when a scan
			// resets.
			if (!manager.identities.contains(identity)) {
				try {
					// With no service bound yet, the event is dropped without recording the
					// identity, so a later broadcast for the same device can still be accepted.
					if (manager.remoteService != null) {
						LanDeviceInfo di = manager.remoteService.getDevice(identity);
						if (di != null) {
							if (di.isPcOrNotebook()) {
								manager.reporter.markFindPc();
							} else {
								manager.reporter.markFindPhone();
							}

							manager.identities.add(di.getIdentity());
							manager.foundQueue.offer(di);
						}
					}
				} catch (Exception e) {
					// A failed remote lookup is printed and the device is skipped.
					e.printStackTrace();
				}
			}
		}
	}

}
