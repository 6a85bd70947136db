package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Starts optional modules by reflection. Their entry class names are read from the application's
 * manifest meta-data.
 */
public class ModuleLauncher {

	private static final String logTag = ModuleLauncher.class.getSimpleName();
	
	/**
	 * Returns null if the lookup throws, so callers must handle a null Bundle.
	 */
	public static Bundle getMetaData(Context context) {
		Bundle metadata = null;
		try {
			String packageName = context.getPackageName(); 
			PackageManager pm = context.getPackageManager();
			ApplicationInfo infoApp = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			metadata = infoApp.metaData;
		} catch (Exception e) {
			Log.e(logTag, "getBundle error", e);
		}
		return metadata;
	}
	
	public static boolean isBundleEmpty(Bundle metadata) {
		return metadata == null || metadata.size() <= 0;
	}
	
	/**
	 * Returns null when the meta-data is missing or empty, or lacks the key. A non-String value
	 * under the key throws ClassCastException here, which is not caught.
	 */
	public static String getMetaString(Context context, String key) {
		String result = null;
		
		Bundle metadata = getMetaData(context);
		if(! isBundleEmpty(metadata))
			result = (String) metadata.get(key);
		
		return result;
	}
	
	public static void launchTransferModule(Context context) {
		String mainEntryStr = getMetaString(context, "TRANSFER_MAIN_ENTRY");
		instantiateModuleEntry(context, mainEntryStr);
	}
	
	/**
	 * Uses the transfer module's entry class, but calls its static invokeQrcodeScanPage(Context)
	 * instead of constructing it.
	 */
	public static void openQrcodeScanPage(Context context) {
		String mainEntryStr = getMetaString(context, "TRANSFER_MAIN_ENTRY");
		invokeStaticEntry(context, mainEntryStr, "invokeQrcodeScanPage");
	}
	
	public static void launchSelfUpgrade(Context context) {
		String mainEntryStr = getMetaString(context, "SELFUPGRADE_MAIN_ENTRY");
		instantiateModuleEntry(context, mainEntryStr);
	}
	
	/**
	 * Constructing the entry class with the Context is what launches the module. Any failure,
	 * including a null class name, is logged and swallowed.
	 */
	private static void instantiateModuleEntry(Context context, String mainEntryStr) {
		try {
			Class<?> constructorClass = Class.forName(mainEntryStr);
			Constructor<?> constructor = constructorClass.getDeclaredConstructor(Context.class);
			Object launcher = constructor.newInstance(context);
		} catch (Exception e) {
			Log.e(logTag, "invokeModuleEntry error : " + mainEntryStr, e);
		}
	}
	
	/**
	 * The method must be public, static and take a single Context, since invoke gets a null
	 * receiver.
	 */
	private static void invokeStaticEntry(Context context, String mainEntryStr, String methodName) {
		try {
			Class<?> constructorClass = Class.forName(mainEntryStr);
			Method method = constructorClass.getMethod(methodName, Context.class);
			method.invoke(null, context);
		} catch (Exception e) {
			Log.e(logTag, "invokeModuleEntry[static] error : " + mainEntryStr, e);
		}
	}
}
