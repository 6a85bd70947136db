package com.drarivik.ShouJiKongService.upgrade.download;

/**
 * 下载信息的基类接口
 */
public interface IDownloadInfo {

    String getPkname();

    void setPkname(String pkname);

    String getLogoUrl();

    void setLogoUrl(String logoUrl);

    int getIsupgrade();

    void setIsupgrade(int isupgrade);

    long getFileSize();

    void setFileSize(long fileSize);

    long getAllSize();

    void setAllSize(long allSize);

    int getProgress();

    void setProgress(int progress);

    long getStartPos();

    void setStartPos(long startPos);

    String getDownlaodurl();

    void setDownlaodurl(String downlaodurl);

    int getAppid();

    void setAppid(int appid);

    String getAppname();

    void setAppname(String appname);

    int getDownloadstate();

    void setDownloadstate(int downloadstate);

    long getDownloadSuccessTime();

    void setDownloadSuccessTime(long time);

    /**
     * This is the appId in market.db, which is kept separately from getAppid.
     */
    int getmMarketAppId();

    void setmMarketAppId(int mMarketAppId);

    long getVersionCode();

    void setVersionCode(long versionCode);

    String getVersionName();

    void setVersionName(String versionName);

    String getSignatureSha1();

    void setSignatureSha1(String signatureSha1);

    int getSignatureType();

    void setSignatureType(int signatureType);

    String getMarketName();

    void setMarketName(String marketName);

    long getReqHeadLen();

    void setReqHeadLen(long reqHeadLen);

    /**
     * 标记是否使用了备份的apk目录
     * @return 返回标示字段
     */
    int getIsUseBackupApkPath();

    /**
     * DownloadInfo stores this value unchecked. DownloadInfo.getStorageLocationType reads the same
     * field limited to 100..102, falling back to 100.
     */
    void setIsUseBackupApkPath(int i);


    /**
     * Whether a statistics message still has to be sent again. DownloadInfo starts it at 0 and
     * copies it in clone.
     */
    int getIsSend();

    void setIsSend(int i);


}
