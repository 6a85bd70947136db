package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * NetUtils' pooled client: a connection whose response was 403, 404, 500 or 503 is closed rather
 * than kept alive.
 */
class PooledHttpClient extends DefaultHttpClient {
    PooledHttpClient(ClientConnectionManager ccm, HttpParams params) {
        super(ccm, params);
    }

    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy() {
        return new DefaultConnectionReuseStrategy() {
            @Override
            public boolean keepAlive(HttpResponse response, HttpContext context) {
                int status = response.getStatusLine().getStatusCode();
                return super.keepAlive(response, context) && HttpStatus.SC_FORBIDDEN != status
                        && HttpStatus.SC_NOT_FOUND != status && HttpStatus.SC_INTERNAL_SERVER_ERROR != status
                        && HttpStatus.SC_SERVICE_UNAVAILABLE != status;
            }
        };
    }
}
