package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The socket factory the market's HTTP client uses for https: the platform's TLS sockets with the
 * host name checked against the certificate.
 */
public class HttpsSocketFactory implements LayeredSocketFactory {
	private final SSLSocketFactory tls = SSLSocketFactory.getSocketFactory();

	@Override
	public Socket createSocket() throws IOException {
		return tls.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		return tls.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	@Override
	public boolean isSecure(Socket sock) {
		return tls.isSecure(sock);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return tls.createSocket(socket, host, port, autoClose);
	}
}
