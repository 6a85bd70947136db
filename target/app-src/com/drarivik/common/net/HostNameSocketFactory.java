package com.drarivik.common.net;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * Passes every call to the default Apache SSL factory. Only the layered createSocket adds a step
 * of its own.
 */
final class HostNameSocketFactory implements LayeredSocketFactory {
	SSLSocketFactory delegate;

	HostNameSocketFactory() {
		this.delegate = SSLSocketFactory.getSocketFactory();
	}

	@Override
	public final Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	@Override
	public final Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		return delegate.connectSocket(socket, host, port, localAddress,
				localPort, params);
	}

	@Override
	public final boolean isSecure(Socket socket) {
		return delegate.isSecure(socket);
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		try {
			// 将目标主机名写入套接字地址，供SSL层使用
			Field field = InetAddress.class.getDeclaredField("hostName");
			field.setAccessible(true);
			field.set(socket.getInetAddress(), host);
		} catch (Exception ignored) {
			// 反射失败时直接使用原地址
		}
		return delegate.createSocket(socket, host, port, autoClose);
	}
}
