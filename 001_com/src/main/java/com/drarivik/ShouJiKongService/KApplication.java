package com.drarivik.ShouJiKongService;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.image.service.LocalMediaService;
import com.drarivik.ShouJiKongService.localmedia.image.ui.PreviewMediaSelectActivity;
import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.ShouJiKongService.prefs.ExportImagePreferences;
import com.drarivik.ShouJiKongService.prefs.PhotoPreferences;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.ShouJiKongService.service.KDiscoveryBinder;
import com.drarivik.ShouJiKongService.service.KDiscoveryService;
import com.drarivik.ShouJiKongService.service.KTransferService;
import com.drarivik.ShouJiKongService.service.TransferController;
import com.drarivik.ShouJiKongService.ui.MainActivity;

import java.util.List;

/**
 * The app's Application (end of the chain): initialises the Wi-Fi send-to-PC preferences, starts
 * the local media service, binds the transfer and discovery services, and holds the lists handed
 * from the media picker to the transfer screen.
 */
public class KApplication extends com.drarivik.transfer.KApplication {
	private static KApplication instance;
	private static Handler mainHandler;
	private static TransferController transferService;
	private static KDiscoveryBinder discoveryService;
	private static List<PreviewAbleBean> previewAbleList;
	private static List<TransferFileBean> transferFileList;
	private boolean jumpPending;

	public static KApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		AppPreferences.init(this);
		TransferDevicePreferences.init(this);
		ExportImagePreferences.init(this);
		PhotoPreferences.init(this);
		startService(new Intent(this, LocalMediaService.class));
		bindService(new Intent(this, KTransferService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				transferService = (TransferController) service;
			}

			public void onServiceDisconnected(ComponentName name) {
				transferService = null;
			}
		}, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, KDiscoveryService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				discoveryService = (KDiscoveryBinder) service;
			}

			public void onServiceDisconnected(ComponentName name) {
				discoveryService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public static TransferController getTransferService() {
		return transferService;
	}

	public static KDiscoveryBinder getDiscoveryService() {
		return discoveryService;
	}

	public static void postToMainHandler(Runnable r) {
		mainHandler.post(r);
	}

	public static List<PreviewAbleBean> getPreviewAbleList() {
		return previewAbleList;
	}

	public static void setPreviewAbleList(List<PreviewAbleBean> list) {
		previewAbleList = list;
	}

	public static List<TransferFileBean> getTransferFileList() {
		return transferFileList;
	}

	public static void setTransferFileList(List<TransferFileBean> list) {
		transferFileList = list;
	}

	/** True when this app's MainActivity is the top activity of the front task. */
	public boolean isMainActivityOnTop() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& MainActivity.class.getName().equals(tasks.get(0).topActivity.getClassName());
	}

	/** Remembers the PC as the last device and opens the media picker for it. */
	public void startMediaSelectActivity(String devId, String devName, String ip) {
		TransferDevicePreferences.saveLastDevice(devId, devName, ip, null, null, null);
		Intent intent = new Intent(this, PreviewMediaSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** Returns whether a jump is pending and clears it. */
	public boolean consumeJumpPending() {
		boolean pending = jumpPending;
		jumpPending = false;
		return pending;
	}
}
