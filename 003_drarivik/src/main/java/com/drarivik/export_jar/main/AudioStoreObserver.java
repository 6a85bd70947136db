package com.drarivik.export_jar.main;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the audio store; each change runs the audio check (AudioChangeCheckTask) off the main
 * thread.
 */
final class AudioStoreObserver
	extends ContentObserver
{
	final CMicroService service;

	AudioStoreObserver(CMicroService ms, Handler handler)
	{
		super(handler);
		service = ms;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		new Thread(new AudioChangeCheckTask(this)).start();
	}
}
