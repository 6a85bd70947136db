package com.drarivik.ShouJiKongService.core.bean;

/**
 * Holds an APK file path and package name; both stay null until set.
 */
public class CAppInstallInfo extends BaseQueue {

	private String mApkFilePath = null;
	private String mApkPkName = null;

	public String getApkFilePath() {
		return mApkFilePath;
	}

	public void setApkFilePath(String mApkFilePathIn) {
		this.mApkFilePath = mApkFilePathIn;
	}

	public String getApkPkName() {
		return mApkPkName;
	}

	public void setApkPkName(String mApkPkName) {
		this.mApkPkName = mApkPkName;
	}

}
