package com.drarivik.export_jar.dsm.backup.bean;

/**
 * One user app in the app-list backup: name, package, version, APK path and size.
 */
public class AppBean {
	private String appName;
	private String packageName;
	private int versionCode;
	private String versionName;
	private String apkPath;
	private long fileSize;

	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public int getVersionCode() { return versionCode; }
	public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
	public String getVersionName() { return versionName; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
	public String getApkPath() { return apkPath; }
	public void setApkPath(String apkPath) { this.apkPath = apkPath; }
	public long getFileSize() { return fileSize; }
	public void setFileSize(long fileSize) { this.fileSize = fileSize; }
}
