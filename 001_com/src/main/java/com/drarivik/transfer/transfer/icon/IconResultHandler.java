package com.drarivik.transfer.transfer.icon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a loaded icon to its request's callback on the main thread.
 */
class IconResultHandler extends Handler {
	final IconLoader owner;

	IconResultHandler(IconLoader owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof IconRequest) {
			IconRequest request = (IconRequest) msg.obj;
			if (request.callback != null) {
				request.callback.onIconLoaded(request.bitmap, request.bean);
			}
		}
	}
}
