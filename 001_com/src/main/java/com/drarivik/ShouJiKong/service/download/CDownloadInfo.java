/*
 * Carries the state of one application download, including sizes, progress, URLs, package, version
 * and signature data, and flags. It moves that state between the DownloadInfo database record,
 * in-process copies and Binder calls. The DownloadInfo constructor and toDbRecord map the same
 * twenty-one fields in opposite directions. copy duplicates those fields, but only for an entry
 * whose appid is nonzero. writeToParcel and readFromParcel stream twenty-two values, the mapped
 * fields plus hasError, in one fixed order. The downloadTask listener lives only in this object
 * and is never parceled, mapped or copied.
 */
package com.drarivik.ShouJiKong.service.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ParcelWrapper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKongService.upgrade.download.IDownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

/**
 * 下载进度传递的bean
 */
public class CDownloadInfo implements Parcelable, IDownloadInfo
{
    
    /** Parcel creator */
    public static final Parcelable.Creator<CDownloadInfo> CREATOR = new CDownloadInfoCreator();
    
    /** 文件大小 */
    public long fileSize = 0;
    
    /**
     * Stored, copied and parceled next to fileSize, and always written right after it in the
     * parcel.
     */
    private long allSize = 0;
    
    /** 下载进度 */
    private int progress = 0;
    
    /** 下载的URL */
    private String downloadUrl;
    
    /** 断点位置 */
    private long startPos = 0;
    
    /** 应用ID */
    public int appid;
    
    /** 软件名 */
    private String appname;
    
    /** 是否更新 */
    private int isupgrade = 0;
    
    /** 下载图标的URL */
    private String logoUrl = null;
    
    /** 下载软件的包名 */
    private String pkname = null;
    
    /** 最后的下载状态 */
    private int downloadstate = -1;
    
    /** 是否出错了 */
    public boolean hasError = false;
    
    /** 下载线程 */
    public transient DownloadProgressListener downloadTask = null;
    
    /** 软件签名算法 */
    public int signatureType = -1;
    
    /** 版本名 */
    public String versionName;
    
    /** 签名sha1 */
    public String signatureSha1;
    
    /** version code */
    public long versionCode;
    
    /** 下载成功的时间 */
    private long downloadSuccessTime;
    
    /** 请求头长度 */
    public long reqHeadLen;
    
    /** 是否使用备份包路径 */
    private int isUseBackupApkPath = 100;
    
    /**
     * Starts at 0 and is carried through the database record, copy and parcel like the other
     * fields, via getIsSend and setIsSend.
     */
    private int isSend = 0;
    
    /** 市场名 */
    public String marketName;
    
    /** 市场应用ID */
    private int marketAppId;
    
    /**
     * Delegates to copy instead of Object.clone, so it returns null when appid is 0.
     */
    @Override
    public Object clone()
    {
        return this.copy();
    }
    
    /** 构造函数 */
    public CDownloadInfo()
    {
        super();
    }
    
    /**
     * 构造函数
     * @param in Parcel中间数据
     */
    public CDownloadInfo(Parcel in)
    {
        // Restores all parceled fields, hasError included; downloadTask keeps its null default.
        readFromParcel(in);
    }
    
    /**
     * 构造函数
     * @param downloadInfo 数据库bean
     */
    public CDownloadInfo(DownloadInfo downloadInfo)
    {
        // A null record leaves every field at its declared default, for example downloadstate -1
        // and isUseBackupApkPath 100.
        if (null != downloadInfo)
        {
            this.fileSize = downloadInfo.getFileSize();
            this.allSize = downloadInfo.getAllSize();
            this.progress = downloadInfo.getProgress();
            this.downloadUrl = downloadInfo.getDownlaodurl();
            this.startPos = downloadInfo.getStartPos();
            this.appid = downloadInfo.getAppid();
            this.appname = downloadInfo.getAppname();
            this.isupgrade = downloadInfo.getIsupgrade();
            this.logoUrl = downloadInfo.getLogoUrl();
            this.pkname = downloadInfo.getPkname();
            this.downloadstate = downloadInfo.getDownloadstate();
            this.versionCode = downloadInfo.getVersionCode();
            this.versionName = downloadInfo.getVersionName();
            this.signatureSha1 = downloadInfo.getSignatureSha1();
            this.signatureType = downloadInfo.getSignatureType();
            this.marketName = downloadInfo.getMarketName();
            this.downloadSuccessTime = downloadInfo.getDownloadSuccessTime();
            this.marketAppId = downloadInfo.getmMarketAppId();
            this.reqHeadLen = downloadInfo.getReqHeadLen();
            this.isUseBackupApkPath = downloadInfo.getIsUseBackupApkPath();
            this.isSend = downloadInfo.getIsSend();
        }
    }
    
    @Override
    public String toString()
    {
        // The labels use the accessor spellings downlaodurl and mMarketAppId instead of the field
        // names.
        return "CDownloadInfo [fileSize=" + fileSize + ", allSize=" + allSize + ", progress=" + progress
            + ", downlaodurl=" + downloadUrl + ", startPos=" + startPos + ", appid="
            + appid + ", appname=" + appname + ", isupgrade=" + isupgrade + ", logoUrl=" + logoUrl + ", pkname="
            + pkname + ", downloadstate=" + downloadstate + ", hasError=" + hasError + ", versionCode="
            + versionCode + ", versionName=" + versionName + ", signatureSha1=" + signatureSha1 + ", signatureType="
            + signatureType + ", marketName=" + marketName + ", downloadSuccessTime=" + downloadSuccessTime
            + ", mMarketAppId=" + marketAppId + ", reqHeadLen=" + reqHeadLen + ", isUseBackupApkPath="
            + isUseBackupApkPath + "]";
    }
    
    /**
     * 深度copy
     * @return CDownloadInfo
     */
    public CDownloadInfo copy()
    {
        // An appid of 0 gives null instead of a copy, so callers of copy and clone must handle
        // null. For example, an object from the no-argument constructor copies to null until
        // setAppid sets a nonzero id.
        if (this.appid == 0)
        {
            return null;
        }
        // The copy starts from defaults, so in it hasError stays false and downloadTask stays
        // null, whatever their values here.
        CDownloadInfo downloadInfo = new CDownloadInfo();
        
        downloadInfo.fileSize = this.fileSize;
        
        downloadInfo.allSize = this.allSize;
        
        downloadInfo.progress = this.progress;
        
        // Strings are shared references, which is enough because String is immutable. Every other
        // copied field is a primitive, so the copy shares no mutable state.
        downloadInfo.downloadUrl = this.downloadUrl;
        
        downloadInfo.startPos = this.startPos;
        
        downloadInfo.appid = this.appid;
        
        downloadInfo.appname = this.appname;
        
        downloadInfo.isupgrade = this.isupgrade;
        
        downloadInfo.logoUrl = this.logoUrl;
        
        // From here the values come through getters that return the fields unchanged, so the
        // result is the same as reading the fields directly.
        downloadInfo.pkname = this.getPkname();
        
        downloadInfo.downloadstate = this.getDownloadstate();
        
        downloadInfo.versionCode = this.getVersionCode();
        
        downloadInfo.versionName = this.getVersionName();
        
        downloadInfo.signatureSha1 = this.getSignatureSha1();
        
        downloadInfo.signatureType = this.getSignatureType();
        
        downloadInfo.marketName = this.getMarketName();
        
        downloadInfo.downloadSuccessTime = this.getDownloadSuccessTime();
        
        downloadInfo.marketAppId = this.getmMarketAppId();
        
        downloadInfo.reqHeadLen = this.getReqHeadLen();
        
        downloadInfo.isUseBackupApkPath = this.getIsUseBackupApkPath();
        
        downloadInfo.isSend = this.getIsSend();
        
        return downloadInfo;
    }
    
    /**
     * 转换成数据库bean
     * @return DownloadInfo
     */
    public DownloadInfo toDbRecord()
    {
        // Unlike copy, this has no appid check and always returns a record, even for appid 0.
        // hasError and downloadTask are not passed to the record.
        DownloadInfo downloadInfo = new DownloadInfo();
        
        downloadInfo.setFileSize(this.fileSize);
        
        downloadInfo.setAllSize(this.allSize);
        
        downloadInfo.setProgress(this.progress);
        
        downloadInfo.setDownlaodurl(this.downloadUrl);
        
        downloadInfo.setStartPos(this.startPos);
        
        downloadInfo.setAppid(this.appid);
        
        downloadInfo.setAppname(this.appname);
        
        downloadInfo.setIsupgrade(this.isupgrade);
        
        downloadInfo.setLogoUrl(this.logoUrl);
        
        downloadInfo.setPkname(this.getPkname());
        
        downloadInfo.setDownloadstate(this.getDownloadstate());
        
        downloadInfo.setVersionCode(this.getVersionCode());
        
        downloadInfo.setVersionName(this.getVersionName());
        
        downloadInfo.setSignatureSha1(this.getSignatureSha1());
        
        downloadInfo.setSignatureType(this.getSignatureType());
        
        downloadInfo.setMarketName(this.getMarketName());
        
        downloadInfo.setDownloadSuccessTime(this.getDownloadSuccessTime());
        
        downloadInfo.setmMarketAppId(this.getmMarketAppId());
        
        downloadInfo.setReqHeadLen(this.getReqHeadLen());
        
        downloadInfo.setIsUseBackupApkPath(this.getIsUseBackupApkPath());
        downloadInfo.setIsSend(this.getIsSend());
        
        return downloadInfo;
    }
    
    /**
     * 获取应用的包名
     * @return String PackageName
     */
    public String getPkname()
    {
        return pkname;
    }
    
    /**
     * 设置应用的包名
     * @param pkname PackageName
     */
    public void setPkname(String pkname)
    {
        this.pkname = pkname;
    }
    
    /**
     * 获取下载图标的URL
     * @return String 下载图标的URL
     */
    public String getLogoUrl()
    {
        return logoUrl;
    }
    
    /**
     * 设置下载图标的URL
     * @param logoUrl logoUrl
     */
    public void setLogoUrl(String logoUrl)
    {
        this.logoUrl = logoUrl;
    }
    
    /**
     * 获取应用是否可以更新
     * @return isupgrade
     */
    public int getIsupgrade()
    {
        return isupgrade;
    }
    
    /**
     * 设置应用是否可以更新
     * @param isupgrade isupgrade
     */
    public void setIsupgrade(int isupgrade)
    {
        this.isupgrade = isupgrade;
    }
    
    /**
     * 获取文件大小
     * @return fileSize
     */
    public long getFileSize()
    {
        // fileSize is also a public field, so it can change without going through this setter.
        return fileSize;
    }
    
    /**
     * 设置文件大小
     * @param fileSize fileSize
     */
    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
    
    /**
     * 获取allSize
     * @return allSize
     */
    public long getAllSize()
    {
        return allSize;
    }
    
    /**
     * 设置allSize
     * @param allSize allSize
     */
    public void setAllSize(long allSize)
    {
        this.allSize = allSize;
    }
    
    /**
     * 获取当前下载进度
     * @return int
     */
    public int getProgress()
    {
        return progress;
    }
    
    /**
     * 填充当前的下载进度
     * @param progress progress
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
    }
    
    /**
     * 获取应用的下载URL
     * @return downlaodurl
     */
    public String getDownlaodurl()
    {
        // Returns downloadUrl. The accessor pair keeps the downlaodurl spelling that
        // DownloadInfo's accessors use.
        return downloadUrl;
    }
    
    /**
     * 设置应用的下载URL
     * @param downlaodurl downlaodurl
     */
    public void setDownlaodurl(String downlaodurl)
    {
        this.downloadUrl = downlaodurl;
    }
    
    /**
     * 获取下载线程从哪开始
     * @return startPos
     */
    public long getStartPos()
    {
        return startPos;
    }
    
    /**
     * 设置下载线程从哪开始
     * @param startPos startPos
     */
    public void setStartPos(long startPos)
    {
        this.startPos = startPos;
    }
    
    /**
     * 获取应用的id
     * @return appid
     */
    public int getAppid()
    {
        // appid is also public. A value of 0 makes copy and clone return null.
        return appid;
    }
    
    /**
     * 设置应用的id
     * @param appid appid
     */
    public void setAppid(int appid)
    {
        this.appid = appid;
    }
    
    /**
     * 获取应用的名字
     * @return appname
     */
    public String getAppname()
    {
        return appname;
    }
    
    /**
     * 设置应用的名字
     * @param appname 应用的名字
     */
    public void setAppname(String appname)
    {
        this.appname = appname;
    }
    
    /**
     * 获取应用的下载状态
     * @return downloadstate
     */
    public int getDownloadstate()
    {
        // -1 until it is set, loaded from a record or read from a parcel.
        return this.downloadstate;
    }
    
    /**
     * 设置应用的下载状态
     * @param downloadstate 应用的下载状态
     */
    public void setDownloadstate(int downloadstate)
    {
        this.downloadstate = downloadstate;
    }
    
    /**
     * 获取下载成功的时间
     * @return downloadSuccessTime
     */
    public long getDownloadSuccessTime()
    {
        return this.downloadSuccessTime;
    }
    
    /**
     * 设置下载成功的时间
     * @param downloadSuccessTime 下载成功的时间
     */
    public void setDownloadSuccessTime(long downloadSuccessTime)
    {
        this.downloadSuccessTime = downloadSuccessTime;
    }
    
    /**
     * get MarketAppId
     * @return marketAppId
     */
    public int getmMarketAppId()
    {
        // Accessor pair for marketAppId, using the mMarketAppId spelling shared with DownloadInfo.
        return marketAppId;
    }
    
    /**
     * set MarketAppId
     * @param marketAppId
     */
    public void setmMarketAppId(int marketAppId)
    {
        this.marketAppId = marketAppId;
    }
    
    /**
     * get VersionCode
     * @return versionCode
     */
    public long getVersionCode()
    {
        return versionCode;
    }
    
    /**
     * set VersionCode
     * @param versionCode
     */
    public void setVersionCode(long versionCode)
    {
        this.versionCode = versionCode;
    }
    
    /**
     * get VersionName
     * @return versionName
     */
    public String getVersionName()
    {
        return versionName;
    }
    
    /**
     * set VersionName
     * @param versionName
     */
    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }
    
    /**
     * get SignatureSha1
     * @return signatureSha1
     */
    public String getSignatureSha1()
    {
        return signatureSha1;
    }
    
    /**
     * set SignatureSha1
     * @param signatureSha1
     */
    public void setSignatureSha1(String signatureSha1)
    {
        this.signatureSha1 = signatureSha1;
    }
    
    /**
     * get SignatureType
     * @return signatureType
     */
    public int getSignatureType()
    {
        // -1 until it is set or loaded.
        return signatureType;
    }
    
    /**
     * set SignatureType
     * @param signatureType
     */
    public void setSignatureType(int signatureType)
    {
        this.signatureType = signatureType;
    }
    
    /**
     * marketName is also a public field, so this getter and direct access read the same value.
     */
    public String getMarketName()
    {
        return marketName;
    }
    
    public void setMarketName(String marketName)
    {
        this.marketName = marketName;
    }
    
    /**
     * 获取请求头长度
     * @return long 请求头长度
     */
    public long getReqHeadLen()
    {
        return reqHeadLen;
    }
    
    /**
     * 设置请求头长度
     * @param reqHeadLen reqHeadLen
     */
    public void setReqHeadLen(long reqHeadLen)
    {
        this.reqHeadLen = reqHeadLen;
    }
    
    /**
     * get isUseBackupApkPath
     * @return isUseBackupApkPath
     */
    public int getIsUseBackupApkPath()
    {
        // 100 until it is set or loaded.
        return isUseBackupApkPath;
    }
    
    /**
     * set isUseBackupApkPath
     * @param isUseBackupApkPath
     */
    public void setIsUseBackupApkPath(int isUseBackupApkPath)
    {
        this.isUseBackupApkPath = isUseBackupApkPath;
    }
    
    /**
     * get IsSend
     * @return isSend
     */
    public int getIsSend()
    {
        return isSend;
    }
    
    /**
     * set isSend
     * @param isSend
     */
    public void setIsSend(int isSend)
    {
        this.isSend = isSend;
    }
    
    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order is fixed and must match readFromParcel exactly: twenty-two values from
        // fileSize to isSend. Adding or moving a field on only one side shifts every later read
        // onto the wrong value.
        ParcelWrapper toWrapper = new ParcelWrapper(out);
        toWrapper.writeLong(fileSize);
        toWrapper.writeLong(allSize);
        toWrapper.writeInt(progress);
        toWrapper.writeString(downloadUrl);
        toWrapper.writeLong(startPos);
        toWrapper.writeInt(appid);
        toWrapper.writeString(appname);
        toWrapper.writeInt(isupgrade);
        toWrapper.writeString(logoUrl);
        toWrapper.writeString(pkname);
        toWrapper.writeInt(downloadstate);
        // hasError travels in the parcel even though the DownloadInfo mapping and copy leave it
        // out. downloadTask is never written.
        toWrapper.writeBoolean(hasError);
        toWrapper.writeLong(versionCode);
        toWrapper.writeString(versionName);
        toWrapper.writeString(signatureSha1);
        toWrapper.writeInt(signatureType);
        toWrapper.writeString(marketName);
        toWrapper.writeLong(downloadSuccessTime);
        toWrapper.writeInt(marketAppId);
        toWrapper.writeLong(reqHeadLen);
        toWrapper.writeInt(isUseBackupApkPath);
        toWrapper.writeInt(isSend);
        return;
    }
    
    /**
     * 读取中间数据
     * @param in Parcel
     */
    public void readFromParcel(Parcel in)
    {
        // Overwrites all twenty-two parceled fields in place, so it can refill an existing object
        // as well as back the Parcel constructor.
        ParcelWrapper toWrapper = new ParcelWrapper(in);
        fileSize = toWrapper.readLong();
        allSize = toWrapper.readLong();
        progress = toWrapper.readInt();
        downloadUrl = toWrapper.readString();
        startPos = toWrapper.readLong();
        appid = toWrapper.readInt();
        appname = toWrapper.readString();
        isupgrade = toWrapper.readInt();
        logoUrl = toWrapper.readString();
        pkname = toWrapper.readString();
        downloadstate = toWrapper.readInt();
        hasError = toWrapper.readBoolean();
        versionCode = toWrapper.readLong();
        versionName = toWrapper.readString();
        signatureSha1 = toWrapper.readString();
        signatureType = toWrapper.readInt();
        marketName = toWrapper.readString();
        downloadSuccessTime = toWrapper.readLong();
        marketAppId = toWrapper.readInt();
        reqHeadLen = toWrapper.readLong();
        isUseBackupApkPath = toWrapper.readInt();
        isSend = toWrapper.readInt();
        return;
    }
}
