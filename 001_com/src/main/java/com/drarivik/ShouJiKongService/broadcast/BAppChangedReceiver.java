/*
 * Watches package add, install, remove and replace broadcasts through one statically held
 * receiver, and reports additions and removals to the connected PC over SocketUtils.sendJsonAsync.
 * A repeated register call is a no-op while a receiver is held, and unregister clears it so
 * register can run again. Before a message is sent, notifypcAppChange confirms with PackageManager
 * that the package really is present, for an add, or gone, for a removal.
 */
package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BAppChangedReceiver extends BroadcastReceiver {
	/**
	 * JSON key under which the package name is sent.
	 */
	private static final String PACKAGE_NAME = "strPackageName";
	private static final String TAG = "BAppChangedReceiver";
	private static BAppChangedReceiver mReceiver = null;
	
	// length of the "package:" prefix of the data string
	private static final int PACKAGE_POS = 8;
	
	public static void register(Context context) {
		Logger.info(TAG, "register APP");
		try {
			if (mReceiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.PACKAGE_ADDED");
				filter.addAction("android.intent.action.PACKAGE_INSTALL");
				filter.addAction("android.intent.action.PACKAGE_REMOVED");
				filter.addAction("android.intent.action.PACKAGE_REPLACED");
				filter.addDataScheme("package");
				mReceiver = new BAppChangedReceiver();
				context.registerReceiver(mReceiver, filter);
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[register] error=" + e.getMessage());
		}
	}
	
	public static void unregister(Context context) {
		Logger.info(TAG, "unregister APP");
		try {
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[unregister] error=" + e.getMessage());
		}
	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// Example: the data string "package:com.example.app" gives "com.example.app".
			String packageName = intent.getDataString().substring(PACKAGE_POS);
			if (action != null) {
				if ("android.intent.action.PACKAGE_INSTALL".equals(action)) {
					Logger.info(TAG, "app install!");
				} else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
					Logger.info(TAG, "app removed!");
					try {
						context.getPackageManager()
								.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
					}
					// Sent with code 12304. notifypcAppChange does its own presence check, so the
					// lookup above does not affect what is sent.
					notifypcAppChange(context, 12304, packageName);
				} else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
					Logger.info(TAG, "app replaced!");
				} else if ("android.intent.action.PACKAGE_ADDED"
						.equalsIgnoreCase(action)) {
					Logger.info(TAG, "app added => " + packageName);
					// Sent with code 12297, which goes out only if the package can still be found.
					notifypcAppChange(context, 12297, packageName);
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG, e.getMessage());
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	private void notifypcAppChange(Context context, int what,
			String packageName) throws JSONException {
		// A null context sends nothing.
		if (context == null)
			return;
		JSONObject messageItem = new JSONObject();
		messageItem.put(PACKAGE_NAME, packageName);
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed. An
			// add is sent only if no exception is thrown, and a removal only if one is, so a
			// removal broadcast for a package still installed sends nothing.
			context.getPackageManager().getPackageInfo(packageName, 0);
			if (what == 12297) {
				SocketUtils.sendJsonAsync(what, messageItem);
				Logger.debug(TAG, "[notifypcAppChange] APP_INSTALL_NOTIFY =>"
								+ messageItem.toString());
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (what == 12304) {
				Logger.debug(TAG, "[notifypcAppChange] APP_UNINSTALL_NOTIFY => " + packageName);
				SocketUtils.sendJsonAsync(what, messageItem);
			}
		}
	}
}
