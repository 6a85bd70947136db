package com.drarivik.export_jar.main;

/**
 * Started once the servers are up: begins watching the audio store.
 */
final class AudioObserverStarter
	implements Runnable
{
	final CMicroService service;

	AudioObserverStarter(CMicroService ms)
	{
		service = ms;
	}

	public final void run()
	{
		service.startDataObsrever();
	}
}
