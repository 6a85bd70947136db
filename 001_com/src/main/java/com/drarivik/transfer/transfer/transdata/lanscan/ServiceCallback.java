/*
 * Finishes a discovery service request: it stores the service on the manager and starts foreground
 * discovery. When there is still no service, it reposts message 1 with one attempt fewer.
 */
package com.drarivik.transfer.transfer.transdata.lanscan;

import android.os.Message;
import android.os.RemoteException;

import com.drarivik.transfer.service.IDiscoveryService;
import com.drarivik.transfer.transfer.connection.DiscoveryCallback;

class ServiceCallback implements DiscoveryCallback {

	final ScanHandler scanHandler;
	final Message message;

	ServiceCallback(ScanHandler scanHandler, Message message) {
		this.scanHandler = scanHandler;
		// Copied because the looper recycles the original message once handleMessage returns.
		this.message = Message.obtain(message);
	}

	@Override
	public void onDiscoveryConnected(IDiscoveryService remoteService) {
		if (remoteService != null) {
			scanHandler.manager.remoteService = remoteService;
		}
		try {
			if (scanHandler.manager.remoteService != null) {
				scanHandler.manager.remoteService.startFgDiscovery();
			} else {
				// Starting from arg1 of 20, each retry is reposted 500 ms later with the count
				// lowered by one until it reaches 0, which gives at most 20 retries over about ten
				// seconds.
				if (message.arg1 > 0) {

					// retry later with one attempt less
					Message retry = scanHandler.manager.handler.obtainMessage(1);
					retry.arg1 = message.arg1 - 1;
					scanHandler.manager.handler.sendMessageDelayed(retry, 500);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

}
