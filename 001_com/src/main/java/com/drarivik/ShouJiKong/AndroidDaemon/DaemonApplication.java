package com.drarivik.ShouJiKong.AndroidDaemon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.common.CommonHolder;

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
		CommonHolder.init(this);
		AppConfig.init();
		UrlConfig.useCmsHost();
		startPart(this, isUIProcess() ? "daemon.MarketStartup" : "daemon.DaemonStartup");
	}

	/** Makes the UI process the daemon's too (AppDaemonService created in it) and runs the daemon's start. */
	static void joinDaemon(Context context) {
		sProcessName = context.getPackageName() + ":daemon";
		startPart(context, "daemon.DaemonStartup");
	}

	/**
	 * Runs the static start(Context) of the market's start-up part for this process (a class of
	 * this package named relative to it). It is looked up by name, so the Application chain still
	 * starts where the market's daemon module is not built in.
	 */
	private static void startPart(Context context, String part) {
		String className = marketClass(part);
		try {
			Class.forName(className).getMethod("start", Context.class).invoke(null, context);
		} catch (ClassNotFoundException e) {
			Log.w("DaemonApplication", "market start-up not built in: " + className);
		} catch (Exception e) {
			Log.e("DaemonApplication", "market start-up failed", e);
		}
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
				marketClass("ui.MainTabActivity"));
		parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(parent);
		activity.finish();
	}

	/** The full name of a market class given relative to this package, e.g. "ui.MainTabActivity". */
	private static String marketClass(String part) {
		String name = DaemonApplication.class.getName();
		return name.substring(0, name.lastIndexOf('.') + 1) + part;
	}
}
