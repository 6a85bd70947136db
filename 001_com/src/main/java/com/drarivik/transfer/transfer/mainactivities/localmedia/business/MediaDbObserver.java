/*
 * Receives content-change notifications and turns them into message 3 on the processor's handler,
 * so a burst of changes triggers one delayed refresh.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.database.ContentObserver;
import android.os.Handler;

import com.drarivik.transfer.common.utils.log.Logger;

class MediaDbObserver extends ContentObserver {
	final MusicProcessor processor;

	public MediaDbObserver(MusicProcessor instance, Handler handler) {
		super(handler);
		processor = instance;
	}

	@Override
	public void onChange(boolean selfChange) {
		 Logger.debug(MusicProcessor.TAG, (new StringBuilder("Medias onChange:")).append(selfChange).toString());
		// media DB change message, debounced by 2 seconds
		processor.mHandler.removeMessages(3);
		// Removing the pending message first restarts the wait: changes at 0 s and 1.5 s yield a
		// single message at 3.5 s.
		processor.mHandler.sendEmptyMessageDelayed(3, 2000L);
	}
}
