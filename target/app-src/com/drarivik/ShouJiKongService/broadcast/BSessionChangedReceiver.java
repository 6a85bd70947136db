package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.drarivik.ShouJiKongService.callback.ProgressListener;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;

public class BSessionChangedReceiver extends BroadcastReceiver {

	public static final String SESSION_CHANGED_ACTION = "com.drarivik.ShouJiKongService.action.SESSION_CHANGED";
	private static final String TAG = BSessionChangedReceiver.class.getSimpleName();

	private static BSessionChangedReceiver mReceiver = null;

	/**
	 * Every access is guarded by synchronizing on this list. Duplicate adds are allowed, and each
	 * copy is notified.
	 */
	private static final ArrayList<ProgressListener> mCallbackList = new ArrayList<ProgressListener>();

	public static void register(Context context) {
		try {
			Logger.info(TAG, "register SESSION_CHANGED_ACTION");
			if (mReceiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(SESSION_CHANGED_ACTION);
				// Priority only affects ordering when the broadcast is sent as ordered.
				filter.setPriority(1000);

				mReceiver = new BSessionChangedReceiver();
				context.registerReceiver(mReceiver, filter);
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[registerSession] error=" + e.getMessage());
		}
	}

	public static void unregister(Context context) {
		try {
			Logger.info(TAG, "unregister SESSION_CHANGED_ACTION");
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[unregisterSession] error=" + e.getMessage());
		}
	}

	public static void addObserver(ProgressListener listener) {
		if (listener != null) {
			synchronized (mCallbackList) {
				mCallbackList.add(listener);
			}
		}
	}

	public static void removeObserver(ProgressListener listener) {
		if (listener != null) {
			synchronized (mCallbackList) {
				// This removes only the first occurrence of a listener that was added more than
				// once.
				mCallbackList.remove(listener);
			}
		}
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			String state = bundle.getString("session_state");
			if (state == null) {
				return;
			}
			
			ArrayList<ProgressListener> tempCallbackList = null;
			
			synchronized (mCallbackList) {
				// Listeners are called on a snapshot, so a listener may add or remove observers
				// during its callback without disturbing the loop.
				tempCallbackList = new ArrayList<ProgressListener>(mCallbackList);
			}
			
			// Any session_state other than "create" or "close" is ignored.
			if (state.equals("create")) {
				onSessionCreate(tempCallbackList);
			} else if (state.equals("close")) {
				onSessionClose(tempCallbackList);
			}
		}
	}

	private void onSessionCreate(ArrayList<ProgressListener> listeners) {
		if(listeners == null){
			return;
		}
		
		for (int i = 0; i < listeners.size(); i++) {
			ProgressListener listener = listeners.get(i);
			if (listener != null)
				listener.onStart2();
		}
	}

	private void onSessionClose(ArrayList<ProgressListener> listeners) {
		if(listeners == null){
			return;
		}
		
		for (int i = 0; i < listeners.size(); i++) {
			ProgressListener listener = listeners.get(i);
			if (listener != null)
				listener.onStop();
		}
	}
}
