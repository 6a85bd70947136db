/*
 * Mutable record of one app download: its sizes, progress, URL, resume position, app identity,
 * version and signature data, state, success time and two int flags. Most fields are reached
 * through the IDownloadInfo getters and setters, but a few are also public and written directly.
 * clone() builds a field-by-field copy for callers that need a snapshot. getNeedDownloadSize
 * derives the remaining megabytes from fileSize and progress. getStorageLocationType gives a
 * range-limited read of the backup-path flag.
 */
package com.drarivik.ShouJiKongService.upgrade.download;

import com.drarivik.ShouJiKongService.upgrade.AppUpgradeManager.DownloadProgressListener;

/**
 * 文件下载使用的类
 */
public class DownloadInfo implements IDownloadInfo{
    private static final long serialVersionUID = 6500848749692292582L;
    /**
     * 文件的大小
     */
    public long fileSize = 0;
    /**
     * 已下载的大小
     */
    private long allSize = 0;
    /**
     * 下载的进度
     */
    private int progress = 0;
    /**
     * 下载的地址
     */
    private String downlaodurl;
    /**
     * 上次下载到的大小
     */
    private long startPos = 0;
    /**
     * app的ID号
     */
    public int appid;
    /**
     * app name
     */
    private String appname;
    /**
     * 是否能升级,0没有,1有升级
     */
    private int isupgrade = 0;
    /**
     * logo 的url
     */
    private String logoUrl = null;
    /**
     * 包名
     */
    private String pkname = null;
    /**
     * 最后下载的状态，初始是-1，详看下载的各种状态
     */
    private int downloadstate = -1;
    /**
     * 是否有错
     */
    public boolean hasError = false;
    /**
     * 下载进度监听器
     */
    public transient DownloadProgressListener dpl = null;

    /**
     * These version and signature fields are public and are also exposed through the interface
     * accessors, so direct writes and setter calls hit the same value; signatureType stays -1
     * until set.
     */
    public long versionCode;
    public String versionName;
    public String signatureSha1;
    public int signatureType = -1;

    public String marketName;

    /**
     * 下载成功 时间戳
     */
    private long downloadSuccessTime;

    /**
     * market.db中appId
     */
    private int mMarketAppId;

    public long reqHeadLen;

    /**
     * 标记是否使用了备份的apk目录
     */
    private int isUseBackupApkPath=100;

    /**
     * 是否需要补发统计消息
     */
    private int isSend=0;

    /**
     * Lists every field except isSend and the listener dpl.
     */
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
                + downloadSuccessTime + ", mMarketAppId=" + mMarketAppId + ", reqHeadLen=" + reqHeadLen + ", isUseBackupApkPath=" + isUseBackupApkPath + "]";
    }

    /**
     * Does not call super.clone(); it builds a new instance and copies each field by hand.
     * hasError and dpl are not copied, so the copy starts with hasError false and no listener.
     * Callers must null-check the result.
     */
    @Override
    public DownloadInfo clone() {
        /**
         * when the appid is 0, the clone is null.
         */
        DownloadInfo tmpInfo = null;
        if (this.appid != 0) {
            tmpInfo = new DownloadInfo();
            tmpInfo.fileSize = fileSize;
            tmpInfo.allSize = allSize;
            tmpInfo.progress = progress;
            tmpInfo.downlaodurl = downlaodurl;
            tmpInfo.startPos = startPos;
            tmpInfo.appid = appid;
            tmpInfo.appname = appname;
            tmpInfo.isupgrade = isupgrade;
            tmpInfo.logoUrl = logoUrl;
            tmpInfo.pkname = pkname;
            tmpInfo.downloadstate = downloadstate;

            // Any field added to this class must also be copied here, or clones will carry its
            // default value instead.
            tmpInfo.versionCode = versionCode;
            tmpInfo.versionName = versionName;
            tmpInfo.signatureSha1 = signatureSha1;
            tmpInfo.signatureType = signatureType;

            tmpInfo.marketName = marketName;

            tmpInfo.downloadSuccessTime = downloadSuccessTime;

            tmpInfo.mMarketAppId = mMarketAppId;

            tmpInfo.reqHeadLen = reqHeadLen;

            tmpInfo.isUseBackupApkPath = isUseBackupApkPath;
            tmpInfo.isSend=isSend;
        }

        return tmpInfo;
    }

    /**
     * The listener lives only on this instance; clones made by clone() do not carry it.
     */
    public void setDownloadProgressListener(DownloadProgressListener dpl) {
        this.dpl = dpl;
    }

    public DownloadProgressListener getDownloadProgressListener() {
        return dpl;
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

    /**
     * Stored without a range check. getNeedDownloadSize treats it as a percent, so for example 120
     * yields a negative remaining size.
     */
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

    /**
     * Leaving appid at 0 makes clone() return null.
     */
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

    /**
     * Takes any int. DownLoadType holds the named values, and the initial -1 equals
     * DownLoadType.START.
     */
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
     * Remaining size in MB, rounded to one decimal, derived from progress rather than allSize.
     * Example: fileSize 10485760 and progress 25 give 10485760*75 = 786432000 (long math), then
     * /100/1024/1024 = 7.5, then *10, round and /10 return 7.5. Progress 100 returns 0.0.
     */
    public double getNeedDownloadSize() {
        double totalSize = Math.round(fileSize * (100 - progress) / 100.0 / 1024.0 / 1024.0 * 10) / 10.0;
        return totalSize;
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
        return isUseBackupApkPath;
    }

    @Override
    public void setIsUseBackupApkPath(int isUseBackupApkPath) {
        this.isUseBackupApkPath = isUseBackupApkPath;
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
     * isUseBackupApkPath超出100~102的范围时返回100
     * @return isUseBackupApkPath
     */
    public int getStorageLocationType() {
        // The field's default of 100 is already inside the range. getIsUseBackupApkPath returns
        // the raw value with no such limit.
        if (isUseBackupApkPath>=100 && isUseBackupApkPath<=102) {
            return isUseBackupApkPath;
        } else {
            return 100;
        }
    }

    /**
     * Writes the same field as setIsUseBackupApkPath with no range check; the limit is applied
     * only when reading through getStorageLocationType.
     */
    public void setStorageLocationType(int isUseBackupApkPath) {
        this.isUseBackupApkPath=isUseBackupApkPath;
    }
}
