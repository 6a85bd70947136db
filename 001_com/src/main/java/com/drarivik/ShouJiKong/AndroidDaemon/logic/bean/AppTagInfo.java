package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * A tag (topic) of the market with its pictures and parent, and the app it leads to when it is one
 * app's tag.
 */
public class AppTagInfo {
	public int id = -1;
	public String name;
	public String bigPics;
	public String mediumPics;
	public String smallPics;
	public String pname;
	public int pid;
	private int appId;
	private String appName;
	private String categoryId;
	private String downloadUrl;
	private String packageName;
	private int site;
	private int versionCode;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

}
