package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * Stand-in for dynamic-load-apk's plug-in manager. The plug-in is compiled into the app, so the
 * plug-in file is only a text marker whose first line names the plug-in's package; loadApk checks
 * it and hands back a package whose class loader is the app's own. Plug-in activities are declared
 * in the app's manifest, so startPluginActivity starts the named class directly.
 */
public class DLPluginManager {
	public static final int START_RESULT_SUCCESS = 0;
	public static final int START_RESULT_NO_PKG = 1;
	public static final int START_RESULT_NO_CLASS = 2;

	private static DLPluginManager sInstance;
	private final Context mContext;
	private final HashMap<String, DLPluginPackage> mPackages = new HashMap<String, DLPluginPackage>();

	private DLPluginManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLPluginManager(context);
		}
		return sInstance;
	}

	/** Drops every loaded plug-in package. */
	public static synchronized void onDestroy() {
		if (sInstance != null) {
			sInstance.mPackages.clear();
			sInstance = null;
		}
	}

	/** Returns null when the file is missing or names no package. */
	public DLPluginPackage loadApk(String dexPath) {
		String packageName = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(dexPath));
			try {
				packageName = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
		if (packageName == null || packageName.trim().length() == 0) {
			return null;
		}
		packageName = packageName.trim();
		synchronized (mPackages) {
			DLPluginPackage pluginPackage = mPackages.get(packageName);
			if (pluginPackage == null) {
				pluginPackage = new DLPluginPackage(packageName, dexPath, mContext.getClassLoader());
				mPackages.put(packageName, pluginPackage);
			}
			return pluginPackage;
		}
	}

	public DLPluginPackage getPackage(String packageName) {
		synchronized (mPackages) {
			return mPackages.get(packageName);
		}
	}

	/** Starts the intent's plug-in activity; the plug-in's package must have been loaded. */
	public int startPluginActivity(Context context, DLIntent dlIntent) {
		DLPluginPackage pluginPackage = getPackage(dlIntent.getPluginPackage());
		if (pluginPackage == null) {
			return START_RESULT_NO_PKG;
		}
		try {
			pluginPackage.classLoader.loadClass(dlIntent.getPluginClass());
		} catch (ClassNotFoundException e) {
			return START_RESULT_NO_CLASS;
		}
		Intent intent = new Intent(dlIntent);
		intent.setClassName(context, dlIntent.getPluginClass());
		context.startActivity(intent);
		return START_RESULT_SUCCESS;
	}
}
