package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Reads a host download task through reflection as an IDownloadInfo.
 */
public class DownloadInfoConvert extends BaseConvert implements IDownloadInfo {

	public DownloadInfoConvert(Object ins) {
		super(ins);
	}

	@Override
	public IDownloadInfo clone() {
		DownloadInfoBean copy = new DownloadInfoBean();
		copy.setAppid(getAppid());
		copy.setAppname(getAppname());
		copy.setPkname(getPkname());
		copy.setLogoUrl(getLogoUrl());
		copy.setDownlaodurl(getDownlaodurl());
		copy.setFileSize(getFileSize());
		copy.setAllSize(getAllSize());
		copy.setDownloadstate(getDownloadstate());
		copy.setIsupgrade(getIsupgrade());
		copy.setStartPos(getStartPos());
		copy.setProgress(getProgress());
		copy.setVersionCode(getVersionCode());
		copy.setVersionName(getVersionName());
		copy.setSignatureSha1(getSignatureSha1());
		copy.setSignatureType(getSignatureType());
		copy.setMarketName(getMarketName());
		copy.setmMarketAppId(getmMarketAppId());
		copy.setDownloadSuccessTime(getDownloadSuccessTime());
		copy.setReqHeadLen(getReqHeadLen());
		copy.setIsUseBackupApkPath(getIsUseBackupApkPath());
		copy.setIsSend(getIsSend());
		return copy;
	}

	@Override
	public int getAppid() {
		Object ret = methodInvokeForReturn(getMethod("getAppid"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public String getAppname() {
		return (String) methodInvokeForReturn(getMethod("getAppname"));
	}

	@Override
	public String getPkname() {
		return (String) methodInvokeForReturn(getMethod("getPkname"));
	}

	@Override
	public String getLogoUrl() {
		return (String) methodInvokeForReturn(getMethod("getLogoUrl"));
	}

	@Override
	public String getDownlaodurl() {
		return (String) methodInvokeForReturn(getMethod("getDownlaodurl"));
	}

	@Override
	public long getFileSize() {
		Object ret = methodInvokeForReturn(getMethod("getFileSize"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public long getAllSize() {
		Object ret = methodInvokeForReturn(getMethod("getAllSize"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public int getDownloadstate() {
		Object ret = methodInvokeForReturn(getMethod("getDownloadstate"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public int getIsupgrade() {
		Object ret = methodInvokeForReturn(getMethod("getIsupgrade"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public long getStartPos() {
		Object ret = methodInvokeForReturn(getMethod("getStartPos"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public int getProgress() {
		Object ret = methodInvokeForReturn(getMethod("getProgress"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public long getVersionCode() {
		Object ret = methodInvokeForReturn(getMethod("getVersionCode"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public String getVersionName() {
		return (String) methodInvokeForReturn(getMethod("getVersionName"));
	}

	@Override
	public String getSignatureSha1() {
		return (String) methodInvokeForReturn(getMethod("getSignatureSha1"));
	}

	@Override
	public int getSignatureType() {
		Object ret = methodInvokeForReturn(getMethod("getSignatureType"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public String getMarketName() {
		return (String) methodInvokeForReturn(getMethod("getMarketName"));
	}

	@Override
	public int getmMarketAppId() {
		Object ret = methodInvokeForReturn(getMethod("getmMarketAppId"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public long getDownloadSuccessTime() {
		Object ret = methodInvokeForReturn(getMethod("getDownloadSuccessTime"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public long getReqHeadLen() {
		Object ret = methodInvokeForReturn(getMethod("getReqHeadLen"));
		return ret != null ? (Long) ret : 0;
	}

	@Override
	public int getIsUseBackupApkPath() {
		Object ret = methodInvokeForReturn(getMethod("getIsUseBackupApkPath"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public int getIsSend() {
		Object ret = methodInvokeForReturn(getMethod("getIsSend"));
		return ret != null ? (Integer) ret : 0;
	}
}
