package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.ShouJiKongService.callback.UpdateListener;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;

public class BUSBChangedReceiver extends BroadcastReceiver {

	private static final String TAG = BPowerChangedReceiver.class.getSimpleName();

	/** 监听器集合 */
	private static ArrayList<UpdateListener> mObserverList = new ArrayList<UpdateListener>();

	private static BUSBChangedReceiver mReceiver = null;

	/**
	 * There is no guard against double registration. Each call registers a new receiver and
	 * overwrites mReceiver, so only the latest one can be unregistered.
	 */
	public static void register(Context context) {
		Logger.info(TAG, "register UMS CHANGED");
		
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.UMS_CONNECTED");
			filter.addAction("android.intent.action.UMS_DISCONNECTED");

			mReceiver = new BUSBChangedReceiver();
			context.registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			Logger.debug(TAG, "[register] error=" + e.getMessage());
		}
	}

	public static void unregister(Context context) {
		Logger.info(TAG, "unregister UMS CHANGED");
		
		try {
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[unregister] error=" + e.getMessage());
		}
	}

	/** 添加一个监听器 */
	public static void addObserver(UpdateListener observer) {
		// Duplicates are rejected, so each observer is notified at most once.
		if (observer != null) {
			synchronized (mObserverList) {
				if (mObserverList != null) {
					if (!mObserverList.contains(observer)) {
						mObserverList.add(observer);
					}
				}
			}
		}
		return;
	}

	/** 移除一个监听器 */
	public static void removeObserver(UpdateListener observer) {
		if (observer != null) {
			synchronized (mObserverList) {
				if (mObserverList != null) {
					if (mObserverList.contains(observer)) {
						mObserverList.remove(observer);

					}
				}
			}
		}
		return;
	}

	/**
	 * The live list is iterated under its lock. An onProgress callback that adds or removes
	 * observers would modify the list during iteration.
	 */
	private void notifyUSBDisconnected() {
		synchronized (mObserverList) {
			for (UpdateListener listener : mObserverList) {
				listener.onProgress();
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.error(TAG, "[onReceiver] action=" + action);
		
		// Only the disconnect action notifies observers. UMS_CONNECTED is received but ignored.
		if (action.equals("android.intent.action.UMS_DISCONNECTED")) {
			notifyUSBDisconnected();
		}
	}

}
