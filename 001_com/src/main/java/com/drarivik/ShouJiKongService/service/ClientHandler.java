package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.common.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务发现功能在android版本上的服务端
 * 用于处理android客户端的服务发现请求
 *
 */
final class ClientHandler implements Runnable {
	final DiscoveryListener2 listener;
	private Socket socket = null;

	/**
	 * 构造函数
	 * @param listener 对应的服务发现监听类
	 * @param socket 客户端的请求socket
	 */
	public ClientHandler(DiscoveryListener2 listener, Socket socket) {
		this.listener = listener;
		this.socket = socket;
		// Registered so stopListening() can close it; always removed again in the finally block.
		this.listener.clientSockets.add(socket);
	}

	private static boolean isCompleteJson(String data) {
		try {
			new JSONObject(data);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public final void run() {
		// Polling budget: 50 checks with 100 ms sleeps, so about 5 s waiting for the first data.
		int sleepMax = 50;
		OutputStream out = null;
		InputStream in = null;
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try {
			do {
				in = socket.getInputStream();
				// 客户端有数据
				if (in.available() > 0) {
					// read the request data buffered so far; a request may arrive in pieces
					byte[] buffer = new byte[in.available()];
					received.write(buffer, 0, Math.max(in.read(buffer), 0));
				}
				// A complete JSON object is the whole request.
				if (received.size() > 0 && isCompleteJson(received.toString("utf-8"))) {
					// parsing
					String data = received.toString("utf-8");
					LanDeviceInfo device = listener.parseDeviceInfo(data);
					
					if (device != null) {
						synchronized (this) {
							if (listener.listener != null) {
								listener.listener.onDeviceFound(device);
							}
						}
						
						// The reply echoes index and the requester's identity so the client can
						// match it to its broadcast.
						out = socket.getOutputStream();
						JSONObject obj = new JSONObject();
						obj.put("index", device.getIndex());
						obj.put("from", listener.service.getDeviceName());// local device name
						obj.put("to", device.getIdentity());
						obj.put("status", "ok");
	
						// send response for discovery
						out.write(obj.toString().getBytes());
					}
					// One request per connection: after the whole request, parsed or not, the
					// handler ends.
					break;
				}
				
				if (sleepMax-- <= 0) {
					Logger.error("KDiscovery", "[onReceive] Wait for handshake timeout!!!");
					break;// 循环了50次，仍没有等到握手信息，直接退出等待
				}
				
				try {
					Thread.sleep(100);// 每次循环休眠100ms
				} catch (InterruptedException e) {
				}
			} while (true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			listener.clientSockets.remove(this.socket);
		}
	}
}
