/*
 * Runs a consumer loop until the manager stops: it waits for a scan request, then takes queued
 * devices one at a time and reports each one to the listeners.
 */
package com.drarivik.transfer.transfer.transdata.lanscan;

import com.drarivik.transfer.core.bean.DeviceInfo;

class LanScanThread extends Thread {

	final LanScanManager manager;

	LanScanThread(LanScanManager manager) {
		this.manager = manager;
	}

	public void run() {
		while (!manager.stopped) {
			synchronized (manager.lock) {
				if (!manager.scanRequested) {
					try {
						manager.lock.wait();
					} catch (InterruptedException e) {
						continue;
					}
				}
				// Checked again after waking, since a notify may carry false.
				if (!manager.scanRequested) {
					continue;
				}
			}

			if (manager.stopped) {
				break;
			}
			DeviceInfo info = manager.takeNextDevice();
			if (info != null) {
				manager.notifyDeviceFound(info);
			}
		}

		super.run();
	}
}
