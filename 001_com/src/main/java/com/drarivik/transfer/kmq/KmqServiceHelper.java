/*
 * Static helpers for the peer service on port 3888: an asynchronous reachability check, a one-shot
 * lookup of the local address used to reach a server, and a JSON error reply builder.
 */
package com.drarivik.transfer.kmq;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;
import com.drarivik.transfer.transfer.utils.JsonUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class KmqServiceHelper {
	/**
	 * Starts a new thread on every call; the listener is later called on the main thread by
	 * ConnectTask's handler.
	 */
	public static void checkConnectionAsync(String ip, ConnectListener listener) {
		Thread th = new Thread(new ConnectTask(ip, listener));
		th.start();
	}

	/**
	 * Makes a single attempt with no retry and blocks for up to milliTimeout. Returns null on any
	 * failure, otherwise the local IP of the socket that reached the server.
	 */
	public static String probeLocalAddress(String serverIp, int milliTimeout) {
		String result = null;
		Socket client = null;
		try {
			client = new Socket();
			client.connect(new InetSocketAddress(InetAddress.getByName(serverIp), 3888), milliTimeout);
			if (client.isConnected() && client.getLocalAddress() != null) {
				result = client.getLocalAddress().getHostAddress();
			}
		} catch (Exception ex) {
			Logger.debug("KMQServiceHelper", "[AsyncConnection] Failed to connect " + serverIp + ":3888 for "
					+ ex.getMessage());
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Always produces error code 1001 with act "response". A null seq or cmd is replaced by a
	 * placeholder so the reply still has both fields.
	 */
	public static String buildErrorResponse(String seq, String cmd) {
		ResponseBaseBean obj = new ResponseBaseBean();
		obj.setSeq(seq == null ? "0000000" : seq);
		obj.setCmd(cmd == null ? "UNKNOWN_REQUEST" : cmd);
		obj.setAct("response");
		obj.setErr(1001);
		return JsonUtil.toJsonString(obj);
	}
}
