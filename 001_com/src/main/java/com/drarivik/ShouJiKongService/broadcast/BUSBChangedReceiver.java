/*
 * Tells registered UpdateListener observers when USB mass storage is disconnected. register first
 * unregisters, then registers a new receiver for both the UMS connect and disconnect actions.
 * onReceive acts only on UMS_DISCONNECTED, where notifyUSBDisconnected calls onProgress on each
 * observer; a connect event is only logged. The observer list is static and shared, and add,
 * remove and notify each lock on it.
 */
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
	 * Any previously registered receiver is unregistered before a new one is registered and
	 * stored in mReceiver.
	 */
	public static void register(Context context) {
		Logger.info(TAG, "register UMS CHANGED");
		
		// Unregistering first keeps repeated register calls from leaving an older receiver
		// registered alongside the new one.
		unregister(context);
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
	 * A copy of the list is iterated under its lock, so an onProgress callback may add or
	 * remove observers.
	 */
	private void notifyUSBDisconnected() {
		synchronized (mObserverList) {
			// The lock is held while the callbacks run, so observers on other threads wait until
			// notification finishes.
			for (UpdateListener listener : new ArrayList<UpdateListener>(mObserverList)) {
				listener.onProgress();
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action is logged at error level, including UMS_CONNECTED, which triggers nothing
		// else.
		Logger.error(TAG, "[onReceiver] action=" + action);
		
		if (action.equals("android.intent.action.UMS_DISCONNECTED")) {
			notifyUSBDisconnected();
		}
	}

}
