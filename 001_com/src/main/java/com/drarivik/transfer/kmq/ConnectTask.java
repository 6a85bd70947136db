/*
 * Checks in the background whether a host accepts TCP connections on port 3888, retrying until it
 * succeeds or about ten seconds pass. run loops over probeConnection, then posts the final
 * ConnectResult to a ResultHandler on the main looper. ResultHandler calls the listener there, so
 * onSuccess and onFailure run on the main thread and not on the worker thread.
 */
package com.drarivik.transfer.kmq;

import android.os.Looper;
import android.os.Message;

import com.drarivik.transfer.common.utils.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class ConnectTask implements Runnable {
	private String host = null;
	private ConnectListener listener = null;
	private ResultHandler handler;

	public ConnectTask(String host, ConnectListener listener) {
		this.host = host;
		this.listener = listener;
		// Bound to the main looper, so the listener is called on the main thread no matter which
		// thread runs this task.
		this.handler = new ResultHandler(Looper.getMainLooper());
	}

	@Override
	public void run() {
		ConnectResult result = null;
		int count = 0;
		long start = System.currentTimeMillis();
		// Retry every 500 ms until connected or 10 s have passed
		while (true) {
			Logger.debug("KMQServiceHelper", ">>>>> Try " + (++count) + " Times");
			result = probeConnection();
			// The time limit is checked only after a probe returns, and a probe can block for up
			// to 5 s. If every probe times out, attempt one ends at 5 s, attempt two starts at 5.5
			// s and ends at 10.5 s, and the loop stops after two tries. If connections are refused
			// at once, about 21 tries fit in the 10 s.
			if (result.connected || System.currentTimeMillis() - start > 10000) {
				break;
			}
			try {
				// An interrupt only cuts this pause short; the loop keeps retrying.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		long cost = System.currentTimeMillis() - start;
		Logger.debug("KMQServiceHelper", ">>>>> result=" + result.connected + ", cost=" + cost + "ms");

		Message msg = handler.obtainMessage();
		msg.obj = result;
		handler.sendMessage(msg);
	}

	private ConnectResult probeConnection() {
		ConnectResult rst = new ConnectResult();
		rst.listener = listener;
		rst.connected = false;
		Socket client = null;
		try {
			client = new Socket();
			// The socket is only used to prove reachability and learn which local interface
			// address reaches the host; it is closed in finally either way.
			client.connect(new InetSocketAddress(InetAddress.getByName(host), 3888), 5 * 1000);
			if (client.isConnected()) {
				rst.connected = true;
				if (client.getLocalAddress() != null) {
					rst.address = client.getLocalAddress().getHostAddress();
				}
			}
		} catch (Exception ex) {
			Logger.debug("KMQServiceHelper", "[AsyncConnection] Failed to connect " + host + ":3888 for "
					+ ex.getMessage());
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
		}
		return rst;
	}
}
