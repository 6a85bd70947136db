package com.drarivik.transfer.kmq;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResultHandler extends Handler {
	ResultHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		// Ignores messages that carry no ConnectResult. Exceptions thrown by the listener are
		// swallowed so they never reach the looper.
		if (msg != null && msg.obj instanceof ConnectResult) {
			ConnectResult result = (ConnectResult) msg.obj;

			try {
				if (result.listener != null) {
					if (result.connected) {
						result.listener.onSuccess(result.address);
					} else {
						result.listener.onFailure();
					}
				}
			} catch (Exception ex) {
			}
		}

		super.handleMessage(msg);
	}
}
