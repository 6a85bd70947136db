package com.drarivik.ShouJiKongService.transfer.business;

public final class ConnectionTester {
	/**
	 * Runs the probe on a new thread. The callback runs later on the main thread.
	 */
	public static void checkConnection( final String ip, final ConnectCallback callback ) {
		new Thread( new ConnectTask( ip, callback ) ).start();
	}
}
