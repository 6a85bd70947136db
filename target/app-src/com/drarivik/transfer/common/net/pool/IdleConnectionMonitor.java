package com.drarivik.transfer.common.net.pool;

import java.util.concurrent.TimeUnit;

/**
 * Background sweeper. At most one runs at a time, and it ends itself once the pool is empty.
 */
public class IdleConnectionMonitor extends Thread {

    private static IdleConnectionMonitor instance = null;

    private final PooledConnManager connManager;
    private final int idleTimeout;
    private final int intervalMs;

    public IdleConnectionMonitor(
            PooledConnManager connManager,
            int idleTimeoutSec,
            int intervalSec) {
        this.connManager = connManager;
        this.idleTimeout = idleTimeoutSec;
        // Seconds become milliseconds, so 5 gives 5000.
        this.intervalMs = 1000 * intervalSec;
    }

    /**
     * While a monitor runs, further calls do nothing, even with other arguments.
     */
    public static synchronized void start(PooledConnManager connManager, int idleTimeoutSec, int intervalSec) {
        if (instance == null) {
            instance = new IdleConnectionMonitor(connManager, idleTimeoutSec, intervalSec);
            instance.start();
        }
    }

    @Override
    public void run() {
        try {
            for (;;) {
                synchronized (this) {
                    wait(intervalMs);
                }
                connManager.closeExpiredConnections();
                connManager.closeIdleConnections(idleTimeout, TimeUnit.SECONDS);

                // Uses the same lock as start(), so a concurrent start() either sees this thread
                // or makes a new one after it clears itself.
                synchronized (IdleConnectionMonitor.class) {
                    if (connManager.getConnectionsInPool() == 0) {
                        instance = null;
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            // Clearing the instance lets the next start() launch a fresh thread.
            instance = null;
        }
    }
}
