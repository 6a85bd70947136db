package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

/**
 * Reads a download info of the db component by reflection (same-named public getters).
 */
public class DownloadInfoAdapter extends BeanBaseAdapter {

	public DownloadInfoAdapter(Object instance) {
		super(instance);
	}

	public String getPkname() {
		return (String) methodInvokeForReturn(getMethod("getPkname"));
	}

	public String getLogoUrl() {
		return (String) methodInvokeForReturn(getMethod("getLogoUrl"));
	}

	public int getIsupgrade() {
		Object retVal = methodInvokeForReturn(getMethod("getIsupgrade"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public long getFileSize() {
		Object retVal = methodInvokeForReturn(getMethod("getFileSize"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public long getAllSize() {
		Object retVal = methodInvokeForReturn(getMethod("getAllSize"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public int getProgress() {
		Object retVal = methodInvokeForReturn(getMethod("getProgress"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public long getStartPos() {
		Object retVal = methodInvokeForReturn(getMethod("getStartPos"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public String getDownlaodurl() {
		return (String) methodInvokeForReturn(getMethod("getDownlaodurl"));
	}

	public int getAppid() {
		Object retVal = methodInvokeForReturn(getMethod("getAppid"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public String getAppname() {
		return (String) methodInvokeForReturn(getMethod("getAppname"));
	}

	public int getDownloadstate() {
		Object retVal = methodInvokeForReturn(getMethod("getDownloadstate"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public long getDownloadSuccessTime() {
		Object retVal = methodInvokeForReturn(getMethod("getDownloadSuccessTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public int getmMarketAppId() {
		Object retVal = methodInvokeForReturn(getMethod("getmMarketAppId"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public long getVersionCode() {
		Object retVal = methodInvokeForReturn(getMethod("getVersionCode"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public String getVersionName() {
		return (String) methodInvokeForReturn(getMethod("getVersionName"));
	}

	public String getSignatureSha1() {
		return (String) methodInvokeForReturn(getMethod("getSignatureSha1"));
	}

	public int getSignatureType() {
		Object retVal = methodInvokeForReturn(getMethod("getSignatureType"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public String getMarketName() {
		return (String) methodInvokeForReturn(getMethod("getMarketName"));
	}

	public long getReqHeadLen() {
		Object retVal = methodInvokeForReturn(getMethod("getReqHeadLen"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	public int getIsUseBackupApkPath() {
		Object retVal = methodInvokeForReturn(getMethod("getIsUseBackupApkPath"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	public int getIsSend() {
		Object retVal = methodInvokeForReturn(getMethod("getIsSend"));
		return (retVal != null) ? (Integer) retVal : 0;
	}
}
