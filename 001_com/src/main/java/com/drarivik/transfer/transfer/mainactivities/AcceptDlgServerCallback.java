/*
 * Receives the server binder when it becomes available. It stores the binder on the dialog only if
 * none is set yet, so a binder that requestServer returned directly is not replaced.
 */
package com.drarivik.transfer.transfer.mainactivities;

import com.drarivik.transfer.KmqServerCallback;
import com.drarivik.transfer.kmq.server.IKmqServer;

class AcceptDlgServerCallback implements KmqServerCallback {
	final ServerAcceptFilesDlgActivity activity;

	AcceptDlgServerCallback(
			final ServerAcceptFilesDlgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServerEvent(IKmqServer binder) {
		if (activity.mKmqServerBinder == null) {
			activity.mKmqServerBinder = binder;
		}
	}
}
