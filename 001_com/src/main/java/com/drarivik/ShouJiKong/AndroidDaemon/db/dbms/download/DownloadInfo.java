/*
 * Holds the state of one app download: identity, version, signature, URL, sizes, progress and
 * state flags, many exposed through the AppDownloadManager and IDownloadInfo accessors. The
 * AppInfo constructor fills it from app data, preferring a newer version when one is known and
 * switching to patch size and URL for some upgrades. copy() and clone() produce duplicates that
 * leave out the progress listener and the error flag. getRemainingMb and getApkPathMode derive a
 * display size and a mode from the stored fields.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.queue.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKongService.upgrade.download.IDownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class DownloadInfo implements AppDownloadManager,IDownloadInfo{

	private static final long serialVersionUID = 6500848749692292582L;
	// 文件大小
	public long fileSize = 0;
	// 全部文件大小
	private long allSize = 0;
	// 当前进度
	private int progress = 0;
	// 下载链接
	private String downlaodurl = null;

	private long startPos = 0;

	public int appid;
	private String appname;
	private int isupgrade = 0;
	private String logoUrl = null;
	private String pkname = null;
	/**
	 * Is -1 in a fresh object and after the AppInfo constructor; other state codes arrive only
	 * through setDownloadstate.
	 */
	private int downloadstate = -1;
	/**
	 * Public and left out of copy(), so a duplicate always starts with false.
	 */
	public boolean hasError = false;
	/**
	 * Marked transient so Java serialization skips the live listener; copy() does not carry it
	 * either, so duplicates have null here.
	 */
	public transient DownloadProgressListener downloadTask  = null;
	public long versionCode;
	public String versionName;	
	public String signatureSha1;
	public int signatureType = -1;
	public String marketName;
	private long downloadSuccessTime;
	private int mMarketAppId;
	/**
	 * Defaults to 100, the lowest value getApkPathMode accepts; both setters store any int
	 * unchecked.
	 */
	private int isUseBackupApkPath = 100;
	private int isSend = 0;
	public long reqHeadLen;
	
	/**
	 * Delegates to copy() instead of Object.clone, so it never throws CloneNotSupportedException
	 * but does return null when appid is 0.
	 */
	@Override
	public Object clone() {
		return this.copy();
	}
	public DownloadInfo(){
	}

	/**
	 * Copies identity, URL and size from the AppInfo and resets progress, start position, header
	 * length and success time to 0 and the state to -1.
	 */
	public DownloadInfo(AppInfo appInfo){
		appid = appInfo.getId();
		appname = appInfo.getName();
		pkname = appInfo.getPkname();
		downlaodurl = appInfo.getDownloadUrl();
		downloadstate = -1;
		fileSize = appInfo.getSizeInt();
		progress = 0;
		startPos = 0;
		reqHeadLen = 0l;
		downloadSuccessTime = 0;
		// A positive new version code takes precedence: new code 42 records versionCode 42 with
		// the new version name, while 0 falls back to getVersioncode and getVersion.
		if(appInfo.getNewversioncode() > 0){
			versionCode = appInfo.getNewversioncode();
			versionName = appInfo.getNewversion();	
		}else{
			versionCode = appInfo.getVersioncode();
			versionName = appInfo.getVersion();
		}
		signatureSha1 = appInfo.getSignatureSha1();
		signatureType = appInfo.getSignatureType();
		marketName = appInfo.getMarketname();
		mMarketAppId = appInfo.getmMarketAppId();

		// For upgrade-list entries with signature type 4 the download switches to the patch:
		// fileSize becomes the patch size, allSize keeps the full size and the URL becomes the
		// patch URL. In every other case allSize stays 0.
		if(appInfo.isUpgradeListbean()){
			isupgrade = 1;
			if(appInfo.getSignatureType() == 4) {                   
				fileSize =  appInfo.getPatchSize();
				allSize = appInfo.getSizeInt();
				downlaodurl = appInfo.getPatchLoadUrl();
			}
		}

		logoUrl = BitmapUtils.buildThumbnailUrl(appInfo.getLogoUrl(),appInfo.getLogoThUrls());
		
		downloadTask = appInfo.getDownloadTask();
	}

	@Override
	public String toString() {
		return "DownloadInfo [fileSize=" + fileSize + ", allSize=" + allSize
				+ ", progress=" + progress + ", downlaodurl=" + downlaodurl
				+ ", startPos=" + startPos + ", appid=" + appid + ", appname="
				+ appname + ", isupgrade=" + isupgrade + ", logoUrl=" + logoUrl
				+ ", pkname=" + pkname + ", downloadstate=" + downloadstate
				+ ", hasError=" + hasError + ", versionCode=" + versionCode
				+ ", versionName=" + versionName + ", signatureSha1="
				+ signatureSha1 + ", signatureType=" + signatureType
				+ ", marketName=" + marketName + ", downloadSuccessTime="
				+ downloadSuccessTime + ", mMarketAppId=" + mMarketAppId
				+ ", reqHeadLen=" + reqHeadLen + ", isUseBackupApkPath="
				+ isUseBackupApkPath + "]";
	}
	
	/**
	 * Returns null for an app with appid 0, so callers of copy() and clone() must handle null.
	 * Every other field is copied; hasError and downloadTask keep the defaults of the no-arg
	 * constructor.
	 */
	public DownloadInfo copy(){
		DownloadInfo downloadInfo = null;
		if(appid == 0){
			return downloadInfo;
		}
		downloadInfo = new DownloadInfo();		
		downloadInfo.fileSize = fileSize;
		downloadInfo.allSize = allSize;
		downloadInfo.progress = progress;
		downloadInfo.downlaodurl = downlaodurl;
		downloadInfo.startPos = startPos;
		downloadInfo.appid = appid;
		downloadInfo.appname = appname;
		downloadInfo.isupgrade = isupgrade;
		downloadInfo.logoUrl = logoUrl;
		downloadInfo.pkname = pkname;
		downloadInfo.downloadstate = downloadstate;
		downloadInfo.versionCode = versionCode;
		downloadInfo.versionName = versionName;
		downloadInfo.signatureSha1 = signatureSha1;
		downloadInfo.signatureType = signatureType;
		downloadInfo.marketName = marketName;
		downloadInfo.downloadSuccessTime = downloadSuccessTime;
		downloadInfo.mMarketAppId = mMarketAppId;
		downloadInfo.reqHeadLen = reqHeadLen;
		downloadInfo.isUseBackupApkPath = isUseBackupApkPath;
		downloadInfo.isSend = isSend;
		return downloadInfo;
	}
	
	public void setDownloadTask(DownloadProgressListener downloadTask) {
		this.downloadTask = downloadTask;
	}	
	
	public DownloadProgressListener getDownloadTask(){
		return downloadTask;
	}
	
	@Override
	public String getPkname() {
		return pkname;
	}
	@Override
	public void setPkname(String pkname) {
		this.pkname = pkname;
	}
	@Override
	public String getLogoUrl() {
		return logoUrl;
	}
	@Override
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	@Override
	public int getIsupgrade() {
		return isupgrade;
	}


	@Override
	public void setIsupgrade(int isupgrade) {
		this.isupgrade = isupgrade;
	}


	@Override
	public long getFileSize() {
		return fileSize;
	}


	@Override
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}


	@Override
	public long getAllSize() {
		return allSize;
	}


	@Override
	public void setAllSize(long allSize) {
		this.allSize = allSize;
	}


	@Override
	public int getProgress() {
		return progress;
	}


	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}


	@Override
	public String getDownlaodurl() {
		return downlaodurl;
	}


	@Override
	public void setDownlaodurl(String downlaodurl) {
		this.downlaodurl = downlaodurl;
	}


	@Override
	public long getStartPos() {
		return startPos;
	}


	@Override
	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}


	@Override
	public int getAppid() {
		return appid;
	}


	@Override
	public void setAppid(int appid) {
		this.appid = appid;
	}


	@Override
	public String getAppname() {
		return appname;
	}


	@Override
	public void setAppname(String appname) {
		this.appname = appname;
	}


	@Override
	public int getDownloadstate() {
		return downloadstate;
	}


	@Override
	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}


	@Override
	public long getDownloadSuccessTime() {
		return downloadSuccessTime;
	}


	@Override
	public void setDownloadSuccessTime(long downloadSuccessTime) {
		this.downloadSuccessTime = downloadSuccessTime;
	}
	@Override
	public int getmMarketAppId() {
		return mMarketAppId;
	}


	@Override
	public void setmMarketAppId(int mMarketAppId) {
		this.mMarketAppId = mMarketAppId;
	}
	
	
	/**
	 * Takes the undownloaded share of fileSize from the percentage, converts bytes to MiB and
	 * rounds to one decimal. For example, fileSize 5,000,000 at progress 33 gives 3,350,000 bytes,
	 * about 3.19 MiB, returned as 3.2. The product is computed in long, and for patch upgrades
	 * fileSize is the patch size.
	 */
	public double getRemainingMb() {
		double remaining = fileSize * (100 - progress) / 100.0;
		double domainRemaining = remaining / 1024.0 / 1024.0;
		/*采用四舍五入，保留小数点后一位*/
		return Math.round(domainRemaining * 10) / 10.0;
	}
	@Override
	public long getVersionCode() {
		return versionCode;
	}
	@Override
	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}
	@Override
	public String getVersionName() {
		return versionName;
	}
	@Override
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	@Override
	public String getSignatureSha1() {
		return signatureSha1;
	}
	@Override
	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}
	@Override
	public int getSignatureType() {
		return signatureType;
	}
	@Override
	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}
	@Override
	public String getMarketName() {
		return marketName;
	}
	@Override
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}
	@Override
	public long getReqHeadLen() {
		return reqHeadLen;
	}
	@Override
	public void setReqHeadLen(long reqHeadLen) {
		this.reqHeadLen = reqHeadLen;
	}
	@Override
	public int getIsUseBackupApkPath() {
		return isUseBackupApkPath ;
	}
	@Override
	public void setIsUseBackupApkPath(int isUse) {
		isUseBackupApkPath  = isUse;
	}
	@Override
	public int getIsSend() {
		return isSend;
	}
	@Override
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	/**
	 * This read is clamped, unlike getIsUseBackupApkPath, which returns the raw field. A stored
	 * 105 reads here as 100 but stays 105 in the raw getter and in copy().
	 */
	public int getApkPathMode() {
		// 只接受 100..102，其余按 100 处理
		if (isUseBackupApkPath < 100 ||
				isUseBackupApkPath > 102) {
			return 100;
		} else {
			return isUseBackupApkPath ;
		}
	}
	/**
	 * Stores the mode unchecked; only getApkPathMode limits it when reading.
	 */
	public void setApkPathMode(int mode) {
		isUseBackupApkPath = mode;
	}
	
}
