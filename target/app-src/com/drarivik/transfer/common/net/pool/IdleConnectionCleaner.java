package com.drarivik.transfer.common.net.pool;

import java.util.concurrent.TimeUnit;

public class IdleConnectionCleaner extends Thread{

	private static IdleConnectionCleaner instance = null;

    private final IdleCleaningConnManager connManager;
    private final int idleTimeoutSeconds;
    private final int intervalMillis;

    public IdleConnectionCleaner(IdleCleaningConnManager connManager, int idleTimeoutSeconds, int intervalSeconds) {
        this.connManager = connManager;
        this.idleTimeoutSeconds = idleTimeoutSeconds;
        this.intervalMillis = intervalSeconds * 1000;
    }

    public synchronized static void start(IdleCleaningConnManager connManager, int idleTimeoutSeconds, int intervalSeconds) {
        if (instance == null) {
            instance = new IdleConnectionCleaner(connManager, idleTimeoutSeconds, intervalSeconds);
            instance.start();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    wait(intervalMillis);
                }

                connManager.closeExpiredConnections();
                connManager.closeIdleConnections(idleTimeoutSeconds, TimeUnit.SECONDS);

                synchronized (IdleConnectionCleaner.class) {
                    if (connManager.getConnectionsInPool() == 0) {
                        instance = null;
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            instance = null;
        }
    }
}
