package com.drarivik.transfer.common.net.pool;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Connection manager that makes sure idle connections get swept while the pool is in use.
 */
public class PooledConnManager extends ThreadSafeClientConnManager {

    /**
     * 保持连接
     * @param connectionParams HttpParams
     * @param schemeRegistry SchemeRegistry
     */
    public PooledConnManager(HttpParams connectionParams, SchemeRegistry schemeRegistry) {
        super(connectionParams, schemeRegistry);
    }

    /**
     * Every request restarts the sweeper if it has stopped: 20 s idle timeout, checked every 5 s.
     * When it is already running, start() does nothing.
     */
    @Override
    public ClientConnectionRequest requestConnection(HttpRoute route, Object state) {
        // 启动空闲连接回收线程
        IdleConnectionMonitor.start(this, 20, 5);
        return super.requestConnection(route, state);
    }
}
