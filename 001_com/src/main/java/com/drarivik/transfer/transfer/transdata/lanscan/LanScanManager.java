/*
 * Coordinates LAN device discovery through one shared instance. Starting a scan resets its
 * collections, can ask the handler to bind the discovery service, and starts a consumer thread.
 * The broadcast receiver fills the found queue, and the thread hands each queued device to
 * listeners only while scanRequested is set under the lock. stopScan ends the thread through the
 * stopped flag and an interrupt.
 */
package com.drarivik.transfer.transfer.transdata.lanscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.fastpass.report.BackScanReport;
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

	private static LanScanManager instance = null;
	/**
	 * Devices found but not yet handed to listeners; the scan thread blocks on this queue.
	 */
	BlockingQueue<DeviceInfo> foundQueue = new LinkedBlockingQueue<DeviceInfo>();
	/**
	 * Identities already queued in the current scan, which the receiver uses to skip repeats.
	 */
	List<String> identities = new ArrayList<String>();
	private List<String> pendingIdentities = new ArrayList<String>();
	IDiscoveryService remoteService = null;
	private LanScanThread scanThread = null;
	volatile boolean stopped = true;
	/**
	 * Guards scanRequested; the scan thread waits on it and setScanRequested notifies it.
	 */
	Object lock = new Object();
	boolean scanRequested = false;
	private List<LanScanListener> listeners = null;
	BackScanReport reporter = new BackScanReport();

	Context context = null;

	private WifiStateListener networkListener = new NetworkStateListener(this);

	Handler handler = new ScanHandler(this, Looper.getMainLooper());

	private BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);

	void notifyDiscoveryBegin(int scanType) {
		for (LanScanListener listener : listeners) {
			listener.onDiscoveryBegin(scanType);
		}
	}

	void notifyDiscoveryEnd(int scanType) {
		for (LanScanListener listener : listeners) {
			listener.onDiscoveryEnd(scanType);
		}
	}

	void notifyDeviceFound(DeviceInfo info) {
		for (LanScanListener listener : listeners) {
			listener.onDeviceFound(info);
		}
	}

	private LanScanManager() {

		// A copy-on-write list lets the notify loops iterate while listeners are added or removed.
		listeners = new CopyOnWriteArrayList<LanScanListener>();

		context = KApplication.getInstance();
		WifiStateMonitor.getInstance().addListener(networkListener);

		registerDiscoveryReceiver();
	}

	private void notifyListenersStart() {

		for (LanScanListener listener : listeners) {
			listener.onScanReset();
		}
	}

	public static LanScanManager getInstance() {
		if (instance == null) {
			instance = new LanScanManager();
		}
		return instance;
	}

	public void addListener(LanScanListener listener) {

		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(LanScanListener listener) {
		listeners.remove(listener);
	}

	public void clearPendingDevices() {
		foundQueue.clear();
	}

	public boolean startScan(boolean manual, boolean reset) {

		// Without reset, a scan that still has undelivered devices is left alone: for example,
		// with two devices queued and reset false, the call returns false and clears nothing.
		if (reset || foundQueue.isEmpty()) {

			notifyListenersStart();

			stopped = false;
			foundQueue.clear();
			identities.clear();
			pendingIdentities.clear();
			if (!manual) {
				// Dropping any pending request first keeps repeated starts from queuing several
				// service requests; arg1 of 20 is the retry budget that the service callback
				// counts down.
				handler.removeMessages(1);
				Message msg = handler.obtainMessage(1);
				msg.arg1 = 20;
				handler.sendMessage(msg);
			}
			// A thread still held from an earlier start is reused rather than started again.
			if (scanThread == null) {
				scanThread = new LanScanThread(this);
				scanThread.start();
			}

			if (WifiStateMonitor.getInstance().getWifiState() == 4) {
				reporter.setVersion(101);
			} else {
				reporter.setVersion(100);
			}

			reporter.startScanTimer();

			return true;
		}
		return false;

	}

	public void setScanRequested(boolean requested) {
		synchronized (lock) {
			scanRequested = requested;
			// Wakes the waiting scan thread so it rechecks the flag.
			lock.notify();
		}
	}

	public void stopScan() {

		stopped = true;

		if (scanThread != null) {
			// The interrupt breaks the thread out of wait or take, so it sees stopped and leaves
			// its loop.
			scanThread.interrupt();
			scanThread = null;
		}
	}

	public DeviceInfo takeNextDevice() {
		DeviceInfo info = null;
		try {
			// Blocks until a device is queued; on interrupt it returns null.
			info = foundQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return info;
	}

	private void registerDiscoveryReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(DiscoveryReceiver.ACTION_DISCOVERY_BEGIN);
		filter.addAction(DiscoveryReceiver.ACTION_DISCOVERY_END);
		filter.addAction(DiscoveryReceiver.ACTION_DISCOVERY_DEVICE_FOUND);

		context.registerReceiver(discoveryReceiver, filter);
	}

}
