package com.drarivik.export_jar.main;

/**
 * Started once the servers are up: begins watching the audio store.
 */
final class CMicroService$1
	implements Runnable
{
	final CMicroService service;

	CMicroService$1(CMicroService ms)
	{
		service = ms;
	}

	public final void run()
	{
		service.startDataObsrever();
	}
}
