package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 服务发现功能在android版本上的2C服务端
 * 用于监听android客户端的服务发现请求
 */
public final class DiscoveryListener2 extends Thread {

	DiscoveryListener listener = null;// 服务端的监听类
	private ServerSocket serverSocket = null;
	private volatile boolean stopped = false;
	
	private int port = 0;

	private ExecutorService pool = null;
	Vector<Socket> clientSockets = new Vector<Socket>();
	final KDiscoveryService service;
	
	/**
	 * 构造函数
	 * @param service 所属的服务
	 * @param listener 服务发现监听器
	 */
	public DiscoveryListener2(KDiscoveryService service, DiscoveryListener listener) {
		this.service = service;
		this.listener = listener;
		// First port tried; run() raises it by one after each failed bind, so the port actually
		// bound is reported through onStateChanged.
		this.port = 8027;// 2C版本对应android服务端
		this.pool = Executors.newCachedThreadPool();// create a cached thread pool for client requesting
	}

	/**
	 * 停止服务发现
	 */
	public final void stopListening() {
		// Set before the socket is closed, so the IOException this causes in accept() is treated
		// as shutdown and does not move to the next port.
		stopped = true;// set stop flag
		try {
			serverSocket.close();// close listening socket
			// Closing these ends handlers that are still polling for data.
			for (Socket socket : clientSockets.toArray(new Socket[0])) {
				if (socket != null && !socket.isClosed()) {
					socket.close();
				}
			}
			clientSockets.clear();
			// shutdown() accepts no new handlers and lets running ones finish.
			pool.shutdown();// close thread pool
		} catch (Exception e) { }
	}

	@Override
	public final void run() {
		Logger.debug("KDiscovery", "[ListenerThread] ENTER");

		// if port occupied, retry with port++
		while (!this.stopped && this.port < 16219) {
			try {
				serverSocket = new ServerSocket(port);
				if (listener != null) {
					Logger.debug("KDiscovery", "Listener on port => " + port);
					this.listener.onStateChanged(this.port);
				}

				do {
					// waiting client's connect
					Socket socket = serverSocket.accept();
					if (socket != null) {
						// break loop if being stopped
						if (this.stopped) {
							// A connection accepted after stop is closed instead of being handed
							// to the pool.
							socket.close();
							break;
						}
	
						// construct a client handler for client request
						pool.execute(new ClientHandler(this, socket));
					}
				} while (!this.stopped);
			} catch (IOException exception) {
				if (!this.stopped) {
					Logger.warn("KDiscovery", "WARN: Invalid port => " + port);
					// A port bound before accept failed is closed before the next one is tried.
					if (serverSocket != null) {
						try {
							serverSocket.close();
						} catch (IOException e) { }
					}
					this.port++;
				}
			}
		}
		Logger.debug("KDiscovery", "[ListenerThread] EXIT");
	}

	
	/**
	 * 转换服务器返回的json信息到设备信息类
	 * 
	 * @param data json信息
	 * @return 该json信息对应的设备信息
	 */
	public static LanDeviceInfo parseDeviceInfo(String data) {
		// Returns null if data is not JSON or any getString/getInt field is missing; optString
		// fields default to an empty string.
		LanDeviceInfo parsedData = null;
		try {
			JSONObject object = new JSONObject(data);
			parsedData = new LanDeviceInfo();
			parsedData.setIndex(object.getInt("index"));
			parsedData.setIdentity(object.getString("identity"));
			parsedData.setTo(object.getString("to"));
			parsedData.setDevName(object.getString("devName"));
			parsedData.setDevCategory(object.getString("devCategory"));
			parsedData.setDevType(object.getString("devType"));
			parsedData.setAppVersion(object.getString("appVersion"));
			parsedData.setKmqVersion(object.getString("kmqVersion"));
			parsedData.setDevModel(object.getString("devModel"));
			parsedData.setDevAccount(object.optString("devAccount"));// 2C特有信息
			parsedData.setDevRapidName(object.optString("devRapidName"));// 2C特有信息
			parsedData.setStatus(object.getString("status"));
			parsedData.setMac(object.getString("mac"));
			parsedData.setIp(object.getString("ip"));
		} catch (Exception e) {
			Logger.error("KDiscovery", "Error=" + e.getMessage());
			parsedData = null;
		}
		return parsedData;
	}
}
