/*
 * Passes connection-changed broadcasts on to registered StatusListeners and to ServerStatusSender.
 * One receiver and one listener list are held statically and shared by all callers. The boolean
 * extra "conn" chooses the path: connect calls onSuccess on each listener in sorted order and then
 * sendStatus(2, 1, 0), while disconnect calls onFailure and then sendStatus(2, 0, 0).
 */
package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.drarivik.ShouJiKongService.callback.StatusListener;
import com.drarivik.ShouJiKongService.server.v2.ServerStatusSender;
import com.drarivik.common.utils.log.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class BHeartbeatReceiver extends BroadcastReceiver {
	/**
	 * The receiver filters on exactly this string, so senders must use it unchanged.
	 */
	public static final String CONNECTION_CHANGED_ACTION = "com.drarivik.ShouJiKongService.action.CONNECTION_CHANGED";

	private static final String TAG = BHeartbeatReceiver.class.getSimpleName();

	private static BHeartbeatReceiver mReceiver = null;
	/**
	 * Not synchronized; addObserver skips a listener already present by equals.
	 */
	private static LinkedList<StatusListener> mCallbackList = new LinkedList<StatusListener>();
	
	public static void register(Context context) {
		Logger.info(TAG, "register HEARTBEAT");
		try {
			if (mReceiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(CONNECTION_CHANGED_ACTION);
				filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

				mReceiver = new BHeartbeatReceiver();
				// RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from
				// this app and the system; older versions register without a flag.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(mReceiver, filter);
				}
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[register] error=" + e.getMessage());
		}
	}

	public static void unregister(Context context) {
		Logger.info(TAG, "unregister HEARTBEAT");
		try {
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[unregister] error=" + e.getMessage());
		}
	}

	public static void addObserver(StatusListener listener) {
		if (!mCallbackList.contains(listener))
			mCallbackList.add(listener);
	}

	public static void removeObserver(StatusListener listener) {
		mCallbackList.remove(listener);
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		Logger.error(TAG, "[onReceive] >>>>> " + intent.getAction());

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// getBoolean returns false for a missing key, so a bundle without "conn" counts as a
			// disconnect. An intent with no extras does nothing.
			if (bundle.getBoolean("conn")) {
				E_ClinetConn();
				Logger.debug(TAG, "Client connect!");
			} else {
				E_ClinetDisconn();
				Logger.debug(TAG, "Client disconnect!");
			}
		}
	}

	private void E_ClinetConn() {
		// Sorting reorders the shared list in place, so disconnect later walks it in the last
		// sorted order, or in insertion order if no connect has happened yet.
		Collections.sort(mCallbackList, new SortByClassName());
		for (int i = 0; i < mCallbackList.size(); i++) {
			StatusListener listener = mCallbackList.get(i);
			listener.onSuccess();
		}
		// Runs only after every listener; an exception from a listener skips it and propagates out
		// of onReceive.
		ServerStatusSender.sendStatus(2, 1, 0);
	}

	private void E_ClinetDisconn() {
		for (int i = 0; i < mCallbackList.size(); i++) {
			StatusListener listener = mCallbackList.get(i);
			listener.onFailure();
		}
		ServerStatusSender.sendStatus(2, 0, 0);
	}

	// orders listeners by simple class name, descending
	class SortByClassName implements Comparator<Object> {
		@Override
		public int compare(Object a, Object b) {
			StatusListener c = ((StatusListener) a);
			StatusListener d = ((StatusListener) b);
			String mA = c.getClass().getSimpleName();
			String mB = d.getClass().getSimpleName();

			// Negating reverses the order. Example: "AListener".compareTo("ZListener") is
			// negative, and negated it is positive, so ZListener runs first. Collections.sort is
			// stable, so listeners with the same simple name keep their relative order.
			return mA.compareTo(mB) * -1;
		}
	}
}
