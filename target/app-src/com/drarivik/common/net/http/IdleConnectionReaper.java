package com.drarivik.common.net.http;

import java.util.concurrent.TimeUnit;

/**
 * Thread to manage closing of expired and idle connections.
 */
public class IdleConnectionReaper extends Thread {

	private static IdleConnectionReaper instance = null;

	/**
	 * The connection manager
	 */
	private final PooledConnManager connManager;

	/** The time to leave connection idle */
	private final int idleTimeoutSeconds;

	/** The time to wait before checking for connections to close */
	private final int checkIntervalMillis;

	/**
	 * Creates an IdleConnectionReaper if needed and starts it to allow it to
	 * clean up any idle connections.
	 */
	public static synchronized void startReaper(
			final PooledConnManager connManager) {
		// At most one reaper runs; while it does, managers passed in later are not watched.
		if (instance == null) {
			instance = new IdleConnectionReaper(connManager,
					20,
					5);
			instance.start();
		}
	}

	/**
	 * Call start() to enable it. The timing arguments are ignored: connections
	 * idle for 20 seconds are closed, checked every 5000 milliseconds.
	 *
	 * @param connManager
	 *            ConnectionManager to manage
	 * @param idleTimeoutSeconds
	 *            seconds to leave idle connections open
	 * @param checkIntervalMillis
	 *            time to wait between closing connection checks
	 */
	private IdleConnectionReaper(final PooledConnManager connManager,
			final int idleTimeoutSeconds, final int checkIntervalMillis) {
		this.connManager = connManager;
		// The arguments are ignored in favour of these fixed values.
		this.idleTimeoutSeconds = 20;
		this.checkIntervalMillis = 5000;
	}

	@Override
	public void run() {
		try {
			for (;;) {
				synchronized (this) {
					// wait, unlike sleep, releases this monitor during the 5000 ms pause.
					wait(this.checkIntervalMillis);
				}
				this.connManager.closeExpiredConnections();
				this.connManager.closeIdleConnections(this.idleTimeoutSeconds,
						TimeUnit.SECONDS);
				synchronized (IdleConnectionReaper.class) {
					// post-execution reap if we have no connections in the
					// pool.
					if (this.connManager.getConnectionsInPool() == 0) {
						instance = null;
						break;
					}
				}
			}
		} catch (final InterruptedException ex) {
			// An interrupt also ends the reaper and lets a new one be started.
			instance = null;
		}
	}
}
