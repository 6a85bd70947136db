package com.drarivik.transfer.common.net.pool;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class IdleCleaningConnManager extends ThreadSafeClientConnManager {

	public IdleCleaningConnManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
	}
	@Override
	public ClientConnectionRequest requestConnection(HttpRoute route,Object state){
		IdleConnectionCleaner.start(this, 20, 5);
		return super.requestConnection(route, state);
	}

}
