package com.drarivik.ShouJiKongService.core;

import com.drarivik.common.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class BroadcastSenderThread extends Thread {
	private int index;
	private volatile boolean stopped;
	LanScanner scanner;
	
	@Override
	public final void run() {
		LogUtils.Logger.debug("LanScanner", "SendUdpThread run");
		while (!stopped) {
			if (scanner.portAvailable) {
				DatagramSocket dataSocket = null;
				try {
					String strJsonData = scanner.buildDiscoveryMessage(index);
					InetAddress broadcastAddr = InetAddress
							.getByName("255.255.255.255");

					dataSocket = new DatagramSocket(null);
					dataSocket.setBroadcast(true);
					dataSocket.setReuseAddress(true);

					byte[] sendBuf = strJsonData.getBytes();

					DatagramPacket dataPacket = new DatagramPacket(
							sendBuf, sendBuf.length);
					dataSocket.connect(broadcastAddr,
							55432);

					for (int i = 0; i < 10 && !stopped; ++i) {
						LogUtils.Logger.debug("LanScanner", "send " + strJsonData);
						dataSocket.send(dataPacket);
						Thread.sleep(300);
					}
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dataSocket != null) {
						dataSocket.close();
					}
				}
				// The break gives one send burst per thread run, even when sending threw.
				break;
			} else {
				LogUtils.Logger.debug("LanScanner", "SendUdpThread !mGetAvaliablePort");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
