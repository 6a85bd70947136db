/*
 * Collects devices found by a remote discovery service and feeds them to a listener. startScan
 * resets state, asks the service to start discovery through a Handler that retries while the
 * service is unavailable, and starts a single ConsumerThread. Broadcasts registered through
 * registerReceiver forward begin and end events straight to the listener. For found devices, the
 * receiver fetches the device from the service and queues it once per identity. The consumer
 * thread takes queued devices while setConsuming(true) is in effect.
 */
package com.drarivik.ShouJiKongService.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.ShouJiKongService.service.KDiscoveryBinder;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LanScanManager {

	BlockingQueue<LanDeviceInfo> deviceQueue = new LinkedBlockingQueue<>();
	/**
	 * Identities already queued in this scan, so that repeated found broadcasts for one device
	 * queue it only once.
	 */
	List<String> foundIds = new ArrayList<>();
	KDiscoveryBinder remoteService = null;
	private ConsumerThread scanThread = null;
	volatile boolean stopped = false;
	/**
	 * Guards consuming and is the monitor that ConsumerThread waits on.
	 */
	Object lock = new Object();
	boolean consuming = false;
	
	LanScanListener listener = null;
	
	public final void setListener(LanScanListener listener) {
		this.listener = listener;
	}

	public final void clearQueue() {
		deviceQueue.clear();
	}
	
	/**
	 * Message what=1 means start discovery, and arg1 counts the remaining retries. startScan sets
	 * arg1 to 20, so with a 500 ms delay between attempts the service is tried 21 times over about
	 * ten seconds before the Handler gives up.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				remoteService = KApplication.getDiscoveryService();
				if (remoteService != null) {
					try {
						remoteService.startDiscovery();
					} catch (Exception e) {
					}
				} else {
					// 服务尚未就绪，稍后重试，arg1 为剩余重试次数
					if (msg.arg1 > 0) {
						Message msg2 = handler.obtainMessage(1);
						msg2.arg1 = msg.arg1 - 1;
						handler.sendMessageDelayed(msg2, 500);
					}
				}
			}
		}
	};

	/**
	 * 启动扫描，并启动消费线程。
	 */
	public final boolean startScan() {
		deviceQueue.clear();
		foundIds.clear();
		stopped = false;
		handler.removeMessages(1);
		Message msg = handler.obtainMessage(1);
		msg.arg1 = 20;
		
		handler.sendMessage(msg);

		// The consumer thread is created only on the first call.
		if (scanThread == null) {
			scanThread = new ConsumerThread(this);
			scanThread.start();
		}
		
		return true;
	}
	
	public final void setConsuming(boolean consume) {
		synchronized(lock) {
			consuming = consume;
			// Wakes a consumer waiting in ConsumerThread so that it rechecks the flag.
			lock.notify();
		}
	}
	
	public final LanDeviceInfo takeDevice() {
		LanDeviceInfo rst = null;
		try {
			// Blocks until a device is queued. An interrupt yields null, which the consumer skips.
			rst = deviceQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return rst;
	}

	public final void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarivik.ShouJiKongService.DISCOVERY_BEGIN");
		filter.addAction("com.drarivik.ShouJiKongService.DISCOVERY_END");
		filter.addAction("com.drarivik.ShouJiKongService.DISCOVERY_DEVICE_FOUND");
		context.registerReceiver(receiver, filter);
	}

	public final void unregisterReceiver(Context context) {
		context.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.drarivik.ShouJiKongService.DISCOVERY_BEGIN".equals(action)) {
				if (listener != null) {
					int index = intent.getIntExtra("index", 0);
					listener.onDiscoveryBegin(index);
				}
			} else if ("com.drarivik.ShouJiKongService.DISCOVERY_END".equals(action)) {
				if (listener != null) {
					int index = intent.getIntExtra("index", 0);
					listener.onDiscoveryEnd(index);
				}
			} else if ("com.drarivik.ShouJiKongService.DISCOVERY_DEVICE_FOUND".equals(action)) {
				String id = intent.getStringExtra("identity");
				LogUtils.Logger.debug(TAG, ">>>>> ACTION_DISCOVERY_DEVICE_FOUND:::identity="+ id);
				
				if (foundIds.contains(id) == false) {
					try {
						// Only devices for which the service returns non-null are recorded and
						// queued, and the key stored is the device's own identity.
						LanDeviceInfo lanDevice = remoteService.getDevice(id);
						if (lanDevice != null) {
							foundIds.add(lanDevice.getIdentity());
							deviceQueue.offer(lanDevice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private static final String TAG = "LanScanManager";
}
