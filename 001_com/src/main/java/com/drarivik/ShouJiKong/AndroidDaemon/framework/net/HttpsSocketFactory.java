package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The socket factory the market's HTTP client uses for https: the platform's TLS sockets with
 * the host name checked against the certificate.
 */
public class HttpsSocketFactory extends SSLSocketFactory {
	public HttpsSocketFactory() {
		super(org.apache.http.conn.ssl.SSLContexts.createDefault(),
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
}
