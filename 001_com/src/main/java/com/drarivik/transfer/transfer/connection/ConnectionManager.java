/*
 * Holds the app-wide connection state: one active device, a set of change listeners and an idle
 * timer. Connect requests start a ConnectDeviceThread, which calls back into setActiveDevice2 and
 * notifyListeners. Disconnects come from callers, from a WiFi state event and from the trust
 * check. The active device is guarded by a private lock object, while the connect and timer
 * methods use the instance's own monitor. Each change to the active device ends with listeners
 * being given the current device name, or an empty name when none is active.
 */
package com.drarivik.transfer.transfer.connection;

import android.content.Context;

import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.report.internal.ConnectionEvents;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.notification.NotificationCenter;
import com.drarivik.transfer.wifi.WifiStateListener;
import com.drarivik.transfer.wifi.WifiStateMonitor;

import java.util.ArrayList;
import java.util.Timer;

public class ConnectionManager {
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ConnectionManager instance = null;
	/**
	 * Last name passed to notifyListeners; empty until the first notification.
	 */
	public static String currentDeviceName = "";

	public static ConnectionManager getInstance() { // 获取单例
		if (instance == null) {
			synchronized (ConnectionManager.class) {
				if (instance == null) {
					instance = new ConnectionManager();
				}
			}
		}
		return instance;
	}

	private ArrayList<DeviceChangeListener> listeners = new ArrayList<DeviceChangeListener>();
	Context appContext = null;
	private Object lock = null;
	private ActiveDevice activeDevice = null;

	private ConnectionManager() {
		appContext = KApplication.getInstance();
		lock = new Object();
		// Registration happens once, since the constructor runs only for the single instance.
		WifiStateMonitor.getInstance().addListener(wifiStateListener);
	}

	/**
	 * Binds the receiving server and the discovery service, so that peers can find this phone and
	 * send to it from the start.
	 */
	public void init(Context context) {
		// Replaces the application context taken in the constructor; ConnectDeviceThread uses this
		// field when recording USB connections.
		appContext = context;
		ServiceManager2.getInstance().requestServer(null);
		ServiceManager2.getInstance().requestDiscovery(null);
	}

	public void release() {
		// Drops the active device first, then cancels any pending idle delay.
		disconnectActiveDevice();
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	public void addListener(DeviceChangeListener listener) {
		synchronized (listeners) {
			// A listener already present is not added a second time.
			if (listeners.contains(listener) == false) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(DeviceChangeListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	void notifyListeners(String deviceName) {
		currentDeviceName = deviceName;
		ArrayList<DeviceChangeListener> snapshot;
		synchronized (listeners) {
			// Listeners run on a copy taken under the list lock, so a listener may add or remove
			// listeners without breaking the loop and without holding that lock.
			snapshot = new ArrayList<DeviceChangeListener>(listeners);
		}
		for (DeviceChangeListener listener : snapshot) {
			listener.onChanged(currentDeviceName);
		}
	}

	// 在新线程中连接设备，并设置为当前活动设备
	public synchronized void connectDevice(Context context, String deviceId,
			String deviceName, String deviceIp, String deviceModel,
			String deviceType, String deviceVersion, ConnectMode mode,
			BooleanResultListener callback) {
		// Returns at once; the outcome reaches the caller only through callback, on the new
		// thread.
		boolean isStrict = false;
		ConnectDeviceThread connectDeviceThread = new ConnectDeviceThread(this,
				context, deviceId, deviceName, deviceIp, deviceModel,
				deviceType, deviceVersion, mode, callback, isStrict);
		connectDeviceThread.start();
	}

	// 仅在连接成功时通知监听者
	public synchronized void connectDeviceStrict(Context context,
			String deviceId, String deviceName, String deviceIp,
			String deviceModel, String deviceType, String deviceVersion,
			ConnectMode mode, BooleanResultListener callback) {
		boolean isStrict = true;
		ConnectDeviceThread connectDeviceThread = new ConnectDeviceThread(this,
				context, deviceId, deviceName, deviceIp, deviceModel,
				deviceType, deviceVersion, mode, callback, isStrict);
		connectDeviceThread.start();
	}

	public ActiveDevice getActiveDevice() {
		synchronized (lock) {
			return activeDevice;
		}
	}

	private void broadcastDeviceName(final String deviceIp) {
		// broadcast an empty device name in the background
		Thread broadcastThread = new Thread() {
			public void run() {
				PcServiceDispatcher.getInstance().broadcastDeviceName("");
				Logger.debug( 
						"ConnectionManager",
						"[broadcastDeviceName] empty"
						);
			}
		};
		broadcastThread.start();
	}

	public void disconnectActiveDevice() {
		Logger.debug( 
				"ConnectionManager",
				"[removeActiveDev]"
				);

		// Holding the lock keeps a concurrent setActiveDevice2 from installing a device halfway
		// through the teardown.
		synchronized (lock) {
			if (activeDevice != null) {
				ConnectionEvents.getInstance().reportDisconnect(activeDevice.getDeviceId());
				broadcastDeviceName(activeDevice.getDeviceIp());
				activeDevice = null;
				PcServiceDispatcher.getInstance().disconnectDevice();
				// activeDevice is already null here, so listeners always receive an empty name.
				notifyListeners(activeDevice == null ? "" : activeDevice.getDeviceName());
				NotificationCenter.getInstance().cancelNotification(100002);
			}
			// Runs even when no device was active, so the dispatcher is told to disconnect on
			// every call.
			PcServiceDispatcher.getInstance().disconnectDevice();
		}
	}

	public void setActiveDevice2(String deviceId, String deviceIp,
			String deviceName, String deviceVersion, String deviceType) {

		synchronized (lock) {
			boolean hasNotification = false;
			if (activeDevice != null) {
				activeDevice = null;
				hasNotification = true;
			}
			// A previous device is replaced without a disconnect report; ConnectDeviceThread sends
			// DISCONNECT_SERVICES to an old address before calling this.
			activeDevice = new ActiveDevice(deviceId, deviceIp, deviceName,
					deviceVersion, deviceType);

			PcServiceDispatcher.getInstance().setActiveDevice(deviceIp,
					deviceId, deviceName);
			getInstance().notifyListeners(
					activeDevice == null ? "" : activeDevice.getDeviceName());
			// Each new active device starts a fresh 30-minute HeartbeatTask delay.
			restartIdleTimer();
		}
	}

	public synchronized void resetIdleTimer() {
		restartIdleTimer();
	}

	private synchronized void restartIdleTimer() {
		// Timer.cancel discards the old schedule, so only the newest delay is pending.
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
		idleTimer = new Timer();
		idleTimer.schedule(new HeartbeatTask(this),
				1800000L); // 30 mins
	}

	/* package */final void checkActiveDeviceTrust() {
		synchronized (lock) {
			if (activeDevice != null) {
				TrustDeviceBean trustDev = TrustDeviceProcessor
						.findByIdentity(appContext, activeDevice.getDeviceId());
				// A device with no trust record counts as untrusted; the reason is recorded before
				// disconnectActiveDevice calls reportDisconnect.
				if (trustDev == null || trustDev.isTrust() == false) {
					Logger.error( 
							"ConnectionManager",
							"[TIMER] >>>>> Remove untrusted device"
							);
					ConnectionEvents.getInstance().setDisconnectReason(
							ConnectionEvents.REASON_UNTRUSTED_DEVICE);
					
					disconnectActiveDevice();
				}
			}
		}
		// Reschedules even when the device was kept or none was active, so a new delay is pending
		// after every check.
		restartIdleTimer();
	}

	/**
	 * Single-shot timer replaced by restartIdleTimer and cleared by release.
	 */
	private Timer idleTimer = null;

	WifiStateListener wifiStateListener = new WifiStateListener() {
		@Override
		public void onWifiStateChanged(int state) {
			// State 3 drops the active device after recording the WiFi reason; states 1 and 2 only
			// push an empty name to listeners, and other states are ignored.
			if (state == 3) {
				Logger.debug(
						"ConnectionManager",
						"[onStateChange] removeActiveDev for "
								+ WifiStateMonitor.stateName(state)
						);
				ConnectionEvents.getInstance().setDisconnectReason(
						ConnectionEvents.REASON_WIFI_DISCONNECTED);
				disconnectActiveDevice();
				notifyListeners("");
			} else if (state == 1 || state == 2) {
				notifyListeners("");
			}
		}
	};
}
