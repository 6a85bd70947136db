package com.ryg.dynamicload.internal;

import android.content.Intent;

/**
 * Stand-in for dynamic-load-apk's intent that names a plug-in package and one of its activities.
 */
public class DLIntent extends Intent {
	private String mPluginPackage;
	private String mPluginClass;

	public DLIntent(String pluginPackage, Class<?> clazz) {
		mPluginPackage = pluginPackage;
		mPluginClass = clazz.getName();
	}

	public String getPluginPackage() {
		return mPluginPackage;
	}

	public String getPluginClass() {
		return mPluginClass;
	}
}
