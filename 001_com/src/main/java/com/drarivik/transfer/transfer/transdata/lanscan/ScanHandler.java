/*
 * Runs on the main looper and handles message 1: it asks the service manager for the discovery
 * service and starts foreground discovery when a service is returned at once.
 */
package com.drarivik.transfer.transfer.transdata.lanscan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.drarivik.transfer.transfer.connection.ServiceManager2;

class ScanHandler extends Handler {

	final LanScanManager manager;

	ScanHandler(LanScanManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// The callback keeps a copy of this message so that later retries know how many
			// attempts remain.
			manager.remoteService = ServiceManager2.getInstance()
					.requestDiscovery(new ServiceCallback(this, msg));
			if (manager.remoteService != null) {

				try {
					manager.remoteService.startFgDiscovery();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}

		}
	}
}
