/*
 * Announces this device on the LAN by sending the same JSON discovery datagram again and again to
 * a broadcast address on UDP port 55432, from its own thread. run() opens the socket and reports
 * the start to KDiscoveryService. It then sends at growing intervals until about 3.5 seconds have
 * passed or stopSending() is called. If the start was reported, run() always reports the end, and
 * it always closes any socket it opened. stopSending() sets the stop flag and wakes the thread
 * through the monitor of the lock object, which run() waits on between sends.
 */
package com.drarivik.ShouJiKongService.service;

import com.drarivik.common.utils.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务发现功能android客户端
 * 用于向服务端进行服务发现速报
 *
 */
final class BroadcastSender extends Thread {
	final KDiscoveryService service;

	// broadcast attribute
	private int index= 0;
	private int port = 0;
	private boolean stopped = false;

	// sync resource for multicasting
	private Semaphore lock = new Semaphore(1);

	/**
	 * 构造函数
	 * @param service 所属的服务
	 * @param index 序列号
	 * @param port 本地监听端口
	 */
	public BroadcastSender(KDiscoveryService service, int index, int port) {
		this.service = service;
		this.index = index;
		this.port = port;
	}

	/**
	 * 停止服务发现
	 */
	public final void stopSending() {
		stopped = true;
		// Notifying under the same monitor ends the timed wait in run() at once, so the thread
		// sees the flag and exits without sending again.
		synchronized (lock) {
			// wake up thread if it's waiting for next sending
			lock.notifyAll();
		}
	}

	@Override
	public final void run() {
		Logger.debug("KDiscovery", "[MulticastThread] ENTER:::port=" + port);
		DatagramSocket socket = null;
		boolean begun = false;

		try {
			DatagramPacket packet;
			// The target address can be overridden with the system property discovery.broadcast;
			// otherwise the limited broadcast address is used.
			InetAddress broadcastAddress = InetAddress.getByName(System.getProperty("discovery.broadcast", "255.255.255.255"));// 这个地址是广播地址，已经足够准确
			socket = new DatagramSocket(null);
			socket.setBroadcast(true);
			socket.setReuseAddress(true);
			// connect() fixes the destination here, which is why the packets built in the loop
			// carry no address of their own.
			socket.connect(broadcastAddress, 55432);// XXX: 强行定义到这个广播地址，已经足够准确
			KDiscoveryService.onMulticastBegin(service, index);
			// begun guards the finally block, so onMulticastEnd is reported only when
			// onMulticastBegin has already run.
			begun = true;
			
			long startTime = System.currentTimeMillis();// 开始发送的时间，用于控制最长发包时间
			long delayTime = 50;// 强行将间隔第一次间隔设置为0.05s
			// for timed multicast
			while (!stopped) {
				// message into JSON format
				String msg = buildDiscoveryMessage(index, port);
				byte[] data = msg.getBytes();
				packet = new DatagramPacket(data, data.length);
				Logger.debug("KDiscovery", "[MulticastThread] send for index => " + index);
				socket.send(packet);

				synchronized (lock) {
					try {
						lock.wait(delayTime);
					} catch (InterruptedException e) {
					}
				}

				// different action after waiting
				if (!stopped) {
					long currentTime = System.currentTimeMillis();
					long tmp = currentTime - startTime;
					if (tmp >= 3500) {
						Logger.debug("KDiscovery", "[MulticastThread] Timeout");
						break;
					}

					// Short intervals roughly double, then each grows by 200 ms. Ignoring send
					// time, waits of 50, 51, 102 and 204 bring the elapsed time to about 407. The
					// delay then becomes 404, 604, 804, 1004 and 1204, and once the elapsed time
					// reaches 3500 the loop ends, after about 9 packets.
					if (delayTime + 200 > tmp) {
						delayTime = tmp + 1;
					} else {
						delayTime += 200;
					}
				} else {
					Logger.debug("KDiscovery", "[MulticastThread] Interrupt");
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (begun) {
				KDiscoveryService.onMulticastEnd(service, index);
			}
			if (socket != null) {
				socket.close();
			}
		}

		Logger.debug("KDiscovery", "[MulticastThread] EXIT:::port=" + port);
	}

	/**
	 * 创建发送给服务端的服务发现json协议
	 * 
	 * @param index 序列号
	 * @param tcpPort 本地监听端口
	 * @return json格式的服务发现消息
	 */
	private String buildDiscoveryMessage(int index, int tcpPort) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("index", index);
			// The message is rebuilt for every packet, so identity, MAC and IP are read from the
			// service anew each time; after a JSONException the message holds only the fields put
			// before it.
			obj.put("identity", service.getDeviceName());
			obj.put("devName", KDiscoveryService.getManufacturer());
			obj.put("devCategory", "phone");
			obj.put("devType", "android");
			obj.put("devModel", "");
			obj.put("appVersion", "");
			obj.put("kmqVersion", "1.1");
			obj.put("mac", service.getLocalMacAddress());
			obj.put("ip", service.getLocalIpAddress());
			obj.put("port", tcpPort);// android监听端口
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
