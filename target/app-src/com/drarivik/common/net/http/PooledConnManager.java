package com.drarivik.common.net.http;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class PooledConnManager extends ThreadSafeClientConnManager {

	public PooledConnManager(final HttpParams params,
			final SchemeRegistry schreg) {
		super(params, schreg);
	}

	@Override
	public final ClientConnectionRequest requestConnection(
			final HttpRoute route, final Object state) {
		// Called on every request because the reaper stops itself once the pool is empty.
		IdleConnectionReaper.startReaper(this);
		return super.requestConnection(route, state);
	}
}
