/*
 * Runs on the looper passed in and forwards finished query results to the processor's listeners;
 * message 1 carries the album list in obj, other codes are ignored.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.transfer.transfer.global.bean.AlbumBean;

import java.util.List;

class MusicHandler extends Handler {
	final MusicProcessor processor;

	MusicHandler(MusicProcessor instance, Looper looper) {
		super(looper);
		processor = instance;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// all music query finished
		case 1:
			// The sender must put a List of AlbumBean in obj, since the cast is unchecked.
			processor.fireOnMediaQueryResultListener((List<AlbumBean>) msg.obj);
			break;
		default:
			break;
		}

	}
}
