package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain download task bean that the plug-in stores and hands back to the host.
 */
public class DownloadInfoBean implements IDownloadInfo {
	private int appid;
	private String appname;
	private String pkname;
	private String logoUrl;
	private String downlaodurl;
	private long fileSize;
	private long allSize;
	private int downloadstate;
	private int isupgrade;
	private long startPos;
	private int progress;
	private long versionCode;
	private String versionName;
	private String signatureSha1;
	private int signatureType;
	private String marketName;
	private int mMarketAppId;
	private long downloadSuccessTime;
	private long reqHeadLen;
	private int isUseBackupApkPath;
	private int isSend;

	@Override
	public IDownloadInfo clone() {
		DownloadInfoBean copy = new DownloadInfoBean();
		copy.appid = appid;
		copy.appname = appname;
		copy.pkname = pkname;
		copy.logoUrl = logoUrl;
		copy.downlaodurl = downlaodurl;
		copy.fileSize = fileSize;
		copy.allSize = allSize;
		copy.downloadstate = downloadstate;
		copy.isupgrade = isupgrade;
		copy.startPos = startPos;
		copy.progress = progress;
		copy.versionCode = versionCode;
		copy.versionName = versionName;
		copy.signatureSha1 = signatureSha1;
		copy.signatureType = signatureType;
		copy.marketName = marketName;
		copy.mMarketAppId = mMarketAppId;
		copy.downloadSuccessTime = downloadSuccessTime;
		copy.reqHeadLen = reqHeadLen;
		copy.isUseBackupApkPath = isUseBackupApkPath;
		copy.isSend = isSend;
		return copy;
	}

	@Override
	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	@Override
	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	@Override
	public String getPkname() {
		return pkname;
	}

	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	@Override
	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public String getDownlaodurl() {
		return downlaodurl;
	}

	public void setDownlaodurl(String downlaodurl) {
		this.downlaodurl = downlaodurl;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public long getAllSize() {
		return allSize;
	}

	public void setAllSize(long allSize) {
		this.allSize = allSize;
	}

	@Override
	public int getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}

	@Override
	public int getIsupgrade() {
		return isupgrade;
	}

	public void setIsupgrade(int isupgrade) {
		this.isupgrade = isupgrade;
	}

	@Override
	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	@Override
	public String getSignatureSha1() {
		return signatureSha1;
	}

	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}

	@Override
	public int getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}

	@Override
	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	@Override
	public int getmMarketAppId() {
		return mMarketAppId;
	}

	public void setmMarketAppId(int mMarketAppId) {
		this.mMarketAppId = mMarketAppId;
	}

	@Override
	public long getDownloadSuccessTime() {
		return downloadSuccessTime;
	}

	public void setDownloadSuccessTime(long downloadSuccessTime) {
		this.downloadSuccessTime = downloadSuccessTime;
	}

	@Override
	public long getReqHeadLen() {
		return reqHeadLen;
	}

	public void setReqHeadLen(long reqHeadLen) {
		this.reqHeadLen = reqHeadLen;
	}

	@Override
	public int getIsUseBackupApkPath() {
		return isUseBackupApkPath;
	}

	public void setIsUseBackupApkPath(int isUseBackupApkPath) {
		this.isUseBackupApkPath = isUseBackupApkPath;
	}

	@Override
	public int getIsSend() {
		return isSend;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
}
