/*
 * Application object for the transfer process, built on PcServiceApplication. onCreate() sets the
 * static instance, loads log settings and preference stores, registers the command receiver and
 * initialises the connection manager. It then starts LocalMediaService, creates a main-thread
 * handler and registers a PcConnectCallback with PcServiceDispatcher. It also binds
 * KTransferService on demand and hands the binder to a waiting listener. Lock-guarded holders keep
 * a pending file bundle, the current TransferData and the local address.
 */
package com.drarivik.transfer;

import android.app.ActivityManager;
import com.drarivik.pcservice.PcServiceApplication;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.transfer.wifi.WifiStateMonitor;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.mainactivities.localmedia.service.LocalMediaService;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.ExportImagePrefs;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.ExportPrefs;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.transdata.service.KTransferService;
import com.drarivik.transfer.transfer.transdata.service.TransferServiceBinder;

public class KApplication extends PcServiceApplication {
	private static final String BRAND = ">>>>>>>>>> ShouJiKong <<<<<<<<<<";
	private static final String TAG = KApplication.class.getSimpleName();

	private static KApplication mInstance = null;

	public static KApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the callback is registered below, since PcConnectCallback reads
		// KApplication.getInstance() for its trust lookups.
		mInstance = this;

		Logger.loadSettings();
		Logger.error(TAG, BRAND);

		ExportPrefs.initPrefs(this);
		ExportImagePrefs.initPrefs(this);
		TransferDevicePreferences.initPrefs(this);
		TransferDevicePrefs.init(this);

		KmqServerCmdReceiver.getInstance().register(this);
		ConnectionManager.getInstance().init(this);

		Intent localMediaServiceIntent = new Intent(this,
				LocalMediaService.class);
		startService(localMediaServiceIntent);

		WifiStateMonitor.getInstance();

		// Created once; until then postDelayed() drops the runnable.
		if (sGlobalHandler == null) {
			sGlobalHandler = new Handler(Looper.getMainLooper());
		}

		initPcCallBackManage();
	}

	private void initPcCallBackManage() {
		try {
			PcServiceDispatcher sPcServiceDispatcher = PcServiceDispatcher
					.getInstance();
			PcConnectCallback pcConnectCallback = new PcConnectCallback();
			sPcServiceDispatcher.registerCallback(pcConnectCallback);
		} catch (Exception e1) {
			Logger.debug(TAG, "initPcCallBackManage error " + e1.toString());
		}
	}

	@Override
	public void onTerminate() {
		String processName = getCurrentProcessName(this);
		// Cleanup and super.onTerminate() run only in the process with this exact name; any other
		// process does nothing here.
		if (processName.equals("com.drarivik.transfer")) {
			ConnectionManager.getInstance().release();
			super.onTerminate();
		}
	}

	private String getCurrentProcessName(Context context) {
		String processName = "";
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans running processes for this pid; returns "" when none matches, which fails the
		// check in onTerminate().
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				processName = appProcess.processName;
			}
		}
		return processName;
	}

	TransferServiceBinder mBinder = null;
	OnTransferServiceBindListener mOnTransferServiceBindListener;
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service's IBinder to be a TransferServiceBinder.
			mBinder = (TransferServiceBinder) service;
			if (mBinder != null && mOnTransferServiceBindListener != null) {
				mOnTransferServiceBindListener.onServiceBound(mBinder);
				// The listener is cleared after one call, so each request is answered once.
				mOnTransferServiceBindListener = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the binder gone, the next getTransferService() call binds again.
			mBinder = null;
		}
	};

	public TransferServiceBinder getTransferService(
			OnTransferServiceBindListener onTransferServiceBindListener) {
		// Returns null while unbound and starts binding; the listener receives the binder later. A
		// second call before the connection replaces the stored listener, so only the latest is
		// notified.
		if (mBinder == null) {
			// bind & init
			// binder may be null at this,wait for onServiceBound method

			mOnTransferServiceBindListener = onTransferServiceBindListener;

			initTransferService(this);

			return null;
		} else {
			// service already bound and inited, return the binder directly
			mOnTransferServiceBindListener = null;
			return mBinder;
		}
	}

	private void initTransferService(Context context) {
		Logger.debug(TAG, "[initTransferService]");
		bindService(
				new Intent(context, KTransferService.class),
				mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Bundle of files waiting to be accepted, shared across threads through
	 * pendingAcceptFilesLock.
	 */
	private Bundle pendingAcceptFiles = null;
	private final Object pendingAcceptFilesLock = new Object();

	public void setPendingAcceptFiles(Bundle bundle) {
		synchronized (pendingAcceptFilesLock) {
			pendingAcceptFiles = bundle;
		}
	}

	public Bundle getPendingAcceptFiles() {
		synchronized (pendingAcceptFilesLock) {
			return pendingAcceptFiles;
		}
	}

	/**
	 * Static so it is reachable without the instance; guarded by mTransferDataLock.
	 */
	private static TransferData mTransferData = null;

	private static final Object mTransferDataLock = new Object();

	public static void setTransferData(TransferData transferData) {
		synchronized (mTransferDataLock) {
			mTransferData = transferData;
		}
	}

	public static TransferData getTransferData() {
		synchronized (mTransferDataLock) {
			return mTransferData;
		}
	}

	private static Handler sGlobalHandler;

	public static void postDelayed(Runnable r, long delayMillis) {
		if (sGlobalHandler != null) {
			sGlobalHandler.postDelayed(r, delayMillis);
		}
	}

	private String mLocalAddress = null;

	public String getLocalAddress() {
		// An empty stored value is reported as null, so callers test only for null.
		if (TextUtils.isEmpty(mLocalAddress)) {
			mLocalAddress = null;
		}
		return mLocalAddress;
	}

	/**
	 * Null or shorter input leaves the previous address in place; for example, a 6-character
	 * string is dropped.
	 */
	public void setLocalAddress(String localAddress) {
		// 忽略长度不足7的地址
		if (localAddress != null && localAddress.length() >= 7) {
			mLocalAddress = localAddress;
		}
	}
}
