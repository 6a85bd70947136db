package com.ryg.dynamicload.internal;

/**
 * Stand-in for dynamic-load-apk's loaded plug-in record: its package, file and class loader.
 */
public class DLPluginPackage {
	public final String packageName;
	public final String path;
	public final ClassLoader classLoader;

	public DLPluginPackage(String packageName, String path, ClassLoader classLoader) {
		this.packageName = packageName;
		this.path = path;
		this.classLoader = classLoader;
	}
}
