/*
 * Bound service that finds other devices on the local network. A DiscoveryListener2 listens, and a
 * BroadcastSender is started with the current discoveryIndex and port. Replies reach
 * discoveryListener, which drops those tagged with another index and those whose identity is
 * already known. It keeps the rest in deviceList and announces each one with a
 * DISCOVERY_DEVICE_FOUND broadcast. A Wi-Fi receiver stops everything when Wi-Fi is disabled, and
 * on network changes it schedules a restart through restartHandler. The two worker references and
 * deviceList are guarded by the service's own monitor.
 */
package com.drarivik.ShouJiKongService.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.LogUtils;
import com.drarivik.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电脑端自动发现服务，使用局域网广播/监听的方式
 */

public class KDiscoveryService extends Service{
    private Context serviceContext = null;

    /**
     * Tag of the current search. It is seeded in onCreate and incremented by each startDiscovery,
     * and onDeviceFound ignores replies carrying any other value.
     */
    int discoveryIndex = 0;

	// 媒体服务端口
	int port = 8027;

	// 服务任务
	private DiscoveryListener2 multicastThread = null;
	private BroadcastSender discoveryThread = null;

	List<LanDeviceInfo> deviceList = new ArrayList<LanDeviceInfo>();
	WifiManager wifiManager = null;							// 获取当前WiFi

	@Override
	public void onCreate() {
		super.onCreate();
		debug("[onCreate]");

		serviceContext = this;

		// Math.random()*10000000 lies in [0, 10000000), so adding 1 and truncating gives a start
		// between 1 and 10000000, which makes reuse by a new service instance unlikely.
		discoveryIndex = (int)((Math.random()*10000000) + 1);
		wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);

		// 注册广播
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Both actions are handled by wifiStateReceiver. It is unregistered in onDestroy, so
        // registration here and removal there must stay paired.
        registerReceiver(wifiStateReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		debug("[onDestroy]");

		// 取消注册广播
		unregisterReceiver(wifiStateReceiver);
		// Drops any pending delayed restart so it cannot start listener or sender threads after
		// the service is destroyed.
		restartHandler.removeMessages(8);

		// 停止当前服务
		stopMulticast();
	}

	/**
	 * Stops the sender, then the listener. The listener reference is nulled under the lock so that
	 * a later startMulticast creates a fresh one.
	 */
	final void stopMulticast() {
        stopDiscovery();

		synchronized (this) {
			if (multicastThread != null) {
				multicastThread.stopListening();
				multicastThread = null;
			}

			stopDiscovery();
		}
	}

	// 已在监听时返回 true
	final boolean startMulticast() {
		boolean ret = false;

		synchronized (this) {
			if (multicastThread == null) {
				// The listener reports back through discoveryListener; its onStateChanged stores
				// the port and starts a new search.
				multicastThread = new DiscoveryListener2(this, discoveryListener);
				multicastThread.start();
				ret = false;
			} else {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Stops any running sender first. Then, under the lock, it clears the found devices and bumps
	 * discoveryIndex before starting a new sender, so replies to the previous search no longer
	 * match and are dropped.
	 */
	final void startDiscovery() {
		stopDiscovery();

		synchronized (this) {
		    deviceList.clear();

			discoveryIndex++;

			discoveryThread = new BroadcastSender(this, discoveryIndex, port);
			discoveryThread.start();
		}
	}

	private void stopDiscovery() {
		synchronized (this) {
			if (discoveryThread != null) {
				discoveryThread.stopSending();
				discoveryThread = null;
			}
		}
	}

	/**
	 * Static entry points that forward to the instance broadcasts and pass the search index on to
	 * receivers.
	 */
	static void onMulticastBegin(KDiscoveryService service, int index) {
		service.broadcastDiscoveryBegin(index);
	}

	static void onMulticastEnd(KDiscoveryService service, int index) {
		service.broadcastDiscoveryEnd(index);
	}

	/** The found device with this identity, or null. */
	final synchronized LanDeviceInfo getDevice(String deviceId) {
		for (LanDeviceInfo device : deviceList) {
			if (device != null && deviceId != null && deviceId.equals(device.getIdentity())) {
				return device;
			}
		}
		return null;
	}

	// 广播搜索开始
	final void broadcastDiscoveryBegin(int index) {
		LogUtils.Logger.debug("KDiscovery", "[MulticastThread] ACTION_DISCOVERY_BEGIN");

		Intent intent = new Intent("com.drarivik.ShouJiKongService.DISCOVERY_BEGIN");
		intent.putExtra("index", index);
		sendBroadcast(intent);
	}

	// 广播搜索结束
	final void broadcastDiscoveryEnd(int index) {
		LogUtils.Logger.debug("KDiscovery", "[MulticastThread] ACTION_DISCOVERY_END");

		Intent intent = new Intent("com.drarivik.ShouJiKongService.DISCOVERY_END");
		intent.putExtra("index", index);
		sendBroadcast(intent);
	}

	private DiscoveryListener discoveryListener = new DiscoveryListener() {
        @Override
        public void onStateChanged(int port) {
            KDiscoveryService.this.port = port;

            startDiscovery();
        }
		@Override
		public void onDeviceFound(LanDeviceInfo device) {
		    // Replies from an earlier search are dropped. For example, after startDiscovery moves
		    // the index from 41 to 42, a late reply tagged 41 returns here without being listed or
		    // broadcast.
		    if (null == device || device.getIndex() != discoveryIndex) {
		        return;
		    }
			String identity = device.getIdentity();

			// The service's lock, the one that clears the list and copies it for clients.
			synchronized (KDiscoveryService.this) {
			    // 设备过滤
			    LanDeviceInfo duplicateDevice = null;
			    // A null identity skips this loop, so such a device is never seen as a duplicate
			    // and is added every time it is reported.
			    for (int i = 0; i < deviceList.size() && identity != null; i++) {
			        LanDeviceInfo curDevice = deviceList.get(i);
			        if (curDevice != null && curDevice.getIdentity() != null && curDevice.getIdentity().equals(identity)) {
			            duplicateDevice = curDevice;
			            break;
			        }
			    }
			    if (duplicateDevice != null) {
			        return;
			    }
			    deviceList.add(device);
			}


			// 广播发现设备
			{
				LogUtils.Logger.debug("KDiscovery", "[MulticastThread] ACTION_DISCOVERY_DEVICE_FOUND => " + device.getDisplayName());

				// The broadcast is built after leaving the synchronized block, so the service lock
				// is not held while sending.
				Intent intent = new Intent("com.drarivik.ShouJiKongService.DISCOVERY_DEVICE_FOUND");
				intent.putExtra("identity", identity);
				intent.putExtra("ipAddr", device.getIp());
				intent.putExtra("rapidName", device.getDisplayName());

				sendBroadcast(intent);
			}
		}
	};

	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
                // The state is read from wifiManager rather than from the intent. Only DISABLED
                // stops the workers; every other state is ignored.
                int wifiState = wifiManager.getWifiState();
                if(wifiState == WifiManager.WIFI_STATE_DISABLED){
                    LogUtils.Logger.debug("KDiscovery", ">>>>> WIFI_STATE_CHANGED_ACTION => DISABLED");
                    stopMulticast();
                }
            }else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
                LogUtils.Logger.debug("KDiscovery", ">>>>> NETWORK_STATE_CHANGED_ACTION");

                // 延时重启多播/搜索
                restartHandler.removeMessages(8);
                // Removing the pending message first collapses a burst of network changes into one
                // restart, 5000 ms after the last of them.
                restartHandler.sendEmptyMessageDelayed(8, 5 * 1000);
            }
        }
    };

    Handler restartHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 8:
                    // A search is restarted here only when a listener was already running. When
                    // startMulticast has just created one, no search is started from this handler.
                    if (startMulticast()) {
                        startDiscovery();
                    }
                    break;
            }
        };
    };

	// 服务代理
	private KDiscoveryBinder binder = new KDiscoveryBinder(this);
	@Override
	public IBinder onBind(Intent intent) {
		debug("[onBind]");
		return binder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		debug("[onUnbind]");
		return super.onUnbind(intent);
	}

	private void debug(String txt) {
        LogUtils.Logger.debug("KDiscoveryService", txt);
	}

    public final String getDeviceName() {
        return DeviceInfo.getDeviceId(this);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public final String getLocalIpAddress() {
        return NetworkUtils.getWifiMacAddress(this);
    }

    public final String getLocalMacAddress() {
        return NetworkUtils.getWifiIpAddress(this);
    }
}
