package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * One download task (row of marketdownloadingapplist) as the plug-in sees it.
 */
public interface IDownloadInfo {
	IDownloadInfo clone();

	int getAppid();

	String getAppname();

	String getPkname();

	String getLogoUrl();

	String getDownlaodurl();

	long getFileSize();

	long getAllSize();

	int getDownloadstate();

	int getIsupgrade();

	long getStartPos();

	int getProgress();

	long getVersionCode();

	String getVersionName();

	String getSignatureSha1();

	int getSignatureType();

	String getMarketName();

	int getmMarketAppId();

	long getDownloadSuccessTime();

	long getReqHeadLen();

	int getIsUseBackupApkPath();

	int getIsSend();
}
