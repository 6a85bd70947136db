package com.drarivik.ShouJiKong.AndroidDaemon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The market's application: keeps the application context for the market code and tells the UI
 * process from the daemon process. It is the base of the app's Application chain.
 */
public class DaemonApplication extends Application {
	public static Context mContext;

	private static String sProcessName;

	@Override
	public void onCreate() {
		// Read by field initialisers all over the market code: set before anything else.
		mContext = getApplicationContext();
		sProcessName = Application.getProcessName();
		super.onCreate();
	}

	/**
	 * True in the app's main (UI) process, false in the daemon process, whose name carries a
	 * ":" suffix.
	 */
	public static boolean isUIProcess() {
		return sProcessName == null || sProcessName.indexOf(':') < 0;
	}

	/**
	 * Leaves a page for the market's main tabs, as when a page opened from outside the app is
	 * closed with back.
	 */
	public static void onBackParentView(Activity activity, Intent intent) {
		Intent parent = intent != null ? intent : new Intent().setClassName(activity,
				"com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity");
		parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(parent);
		activity.finish();
	}
}
