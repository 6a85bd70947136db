/*
 * Singleton that coordinates LAN device discovery. It collects devices reported by
 * DiscoveryReceiver into a blocking queue, restarts scans on Wi-Fi changes through
 * ConnectionListener, and fans events out to registered LanScanListeners. Construction registers
 * both receivers, so the first getInstance call wires everything up. startScan resets the caches,
 * starts a ScanThread if none exists and shows progress, while stopScan interrupts that thread.
 * takeDevice blocks until a device arrives, and wakeWaiter sets a flag and notifies one thread
 * waiting on lock.
 */
package com.drarivik.transfer.transfer.transdata.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.report.internal.ProgressNotifier;
import com.drarivik.transfer.core.bean.DeviceInfo;
import com.drarivik.transfer.service.IDiscoveryService;
import com.drarivik.transfer.wifi.WifiStateListener;
import com.drarivik.transfer.wifi.WifiStateMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class LanScanManager {
	private static LanScanManager  instance				= null;
	/**
	 * Filled by DiscoveryReceiver and drained by takeDevice; whether it is empty decides if
	 * startScan without cache clearing does anything.
	 */
	BlockingQueue<DeviceInfo>	   deviceQueue			= new LinkedBlockingQueue<DeviceInfo>();
	/**
	 * Ids of devices already queued since the last startScan.
	 */
	List<String>					  seenIdentities			   = new ArrayList<String>();
	private List<String>			  pendingIdentities		   = new ArrayList<String>();
	IDiscoveryService				  discoveryService		= null;
	private ScanThread					  scanThread			   = null;
	/**
	 * Starts true; startScan sets it false and stopScan sets it true again, and ConnectionListener
	 * reacts only while it is false. volatile for visibility across threads.
	 */
	volatile boolean									scanning				= true;
	Object														lock						 = new Object();
	/**
	 * Paired with lock: wakeWaiter stores here whether the wake-up was for a scan begin.
	 */
	boolean													  notified				  = false;
	/**
	 * Set to a CopyOnWriteArrayList in the constructor, so listeners can be added or removed while
	 * a notify loop is iterating.
	 */
	private List<LanScanListener>						listeners				 = null;
	ProgressNotifier										   progress = new ProgressNotifier();
	Context														context				  = null;
	private WifiStateListener								   networkListener = new ConnectionListener(this);
	/**
	 * Bound to the main looper, so scan messages are handled on the UI thread.
	 */
	Handler														handler					  = new ScanHandler(this, Looper.getMainLooper());
	private BroadcastReceiver							 discoveryReceiver = new DiscoveryReceiver(this);

	private LanScanManager() {
		this.listeners = new CopyOnWriteArrayList<LanScanListener>();
		this.context = KApplication.getInstance();
		WifiStateMonitor.getInstance().addListener(networkListener);
		registerDiscoveryReceiver();
	}

	private void notifyScanReset() {
		for (LanScanListener listener : this.listeners) {
			listener.onScanReset();
		}
	}

	void notifyScanBegin(int nType) {
		for (LanScanListener listener : this.listeners) {
			listener.onScanBegin(nType);
		}
	}

	void notifyScanEnd(int nType) {
		for (LanScanListener listener : this.listeners) {
			listener.onScanEnd(nType);
		}
	}

	void notifyDeviceFound(DeviceInfo deviceInfo) {
		for (LanScanListener listener : this.listeners) {
			listener.onDeviceFound(deviceInfo);
		}
	}

	public static LanScanManager getInstance() {
		if (instance == null) {
			instance = new LanScanManager();
		}
		return instance;
	}

	public void addListener(LanScanListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(LanScanListener listener) {
		this.listeners.remove(listener);
	}

	public void clearQueue() {
		this.deviceQueue.clear();
	}

	/**
	 * Returns false and does nothing when isClearCache is false and devices are still queued;
	 * otherwise it resets listeners, caches and the flag, then returns true. Example:
	 * startScan(false, false) with three queued devices is a no-op.
	 */
	public boolean startScan(boolean isTimerTrigger, boolean isClearCache) {
		boolean result = false;
		if (isClearCache || this.deviceQueue.isEmpty()) {
			notifyScanReset();

			this.scanning = false;
			this.deviceQueue.clear();
			this.seenIdentities.clear();
			this.pendingIdentities.clear();

			// Only scans that are not timer-triggered post message 1 with arg1 20, and any pending
			// copy is removed first so just one stays queued.
			if (!isTimerTrigger) {
				this.handler.removeMessages(1);
				Message msg = this.handler.obtainMessage(1);
				msg.arg1 = 20;
				this.handler.sendMessage(msg);
			}

			// A running thread is reused; a new one is made on first use or after stopScan has
			// dropped the reference.
			if (this.scanThread == null) {
				this.scanThread = new ScanThread(this);
				this.scanThread.start();
			}
			
			// Progress state is 101 when the Wi-Fi monitor reports state 4, otherwise 100.
			if (WifiStateMonitor.getInstance().getWifiState() == 4) {
				this.progress.setState(101);
				
			} else {
				this.progress.setState(100);
			}
			this.progress.show();

			result = true;
		}
		return result;
	}

	public void wakeWaiter(boolean isScanBegin) {
		synchronized (this.lock) {
			// notify wakes at most one thread waiting on lock, and it must run inside the
			// synchronized block or it throws IllegalMonitorStateException.
			this.notified = isScanBegin;
			this.lock.notify();
		}
	}

	public void stopScan() {
		this.scanning = true;

		// The reference is dropped after the interrupt, so the next startScan builds a fresh
		// ScanThread.
		if (this.scanThread != null) {
			this.scanThread.interrupt();
			this.scanThread = null;
		}
	}

	/**
	 * Blocks until a device is queued; returns null if the calling thread is interrupted while
	 * waiting.
	 */
	public DeviceInfo takeDevice() {
		DeviceInfo device = null;

		try {
			device = this.deviceQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return device;
	}

	/**
	 * Registered on the application context, so the receiver stays active as long as the
	 * process-wide singleton.
	 */
	private void registerDiscoveryReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarivik.transfer.DISCOVERY_BEGIN");
		filter.addAction("com.drarivik.transfer.DISCOVERY_END");
		filter.addAction("com.drarivik.transfer.DISCOVERY_DEVICE_FOUND");

		context.registerReceiver(discoveryReceiver, filter);
	}
	
}
