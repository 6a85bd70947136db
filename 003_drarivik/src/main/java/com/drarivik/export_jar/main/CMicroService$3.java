package com.drarivik.export_jar.main;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the audio store; each change runs the audio check (CMicroService$3$1) off the main
 * thread.
 */
final class CMicroService$3
	extends ContentObserver
{
	final CMicroService service;

	CMicroService$3(CMicroService ms, Handler handler)
	{
		super(handler);
		service = ms;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		new Thread(new CMicroService$3$1(this)).start();
	}
}
