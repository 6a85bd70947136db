/*
 * Holds one app's download and upgrade record: identity, versions, full and patch sizes, download
 * state and progress, list placement and tracking data, all behind the IAppUpgradeBean interface.
 * Most members are plain accessors over the private fields declared at the end of the class. The
 * derived getters turn byte counts and the tempprogressdata percentage into megabyte figures
 * rounded to one decimal for display. The copy constructor and clone() copy different field sets,
 * so a new field must be added to whichever copy path has to carry it. setReportData wraps any
 * object before storing it, and getReportData returns that stored result.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public class AppUgradeBean implements IAppUpgradeBean {
	/**
	 * These five state codes are 0 to 3 and 255; the downLoadType field defaults to -2, which none
	 * of them uses.
	 */
	public static final int DOWNLOAD_CANCEL = 2;  //取消下载
	public static final int DOWNLOAD_INSTALLED = 3;   //已安装完成
	public static final int DOWNLOAD_NONE = 255;    //暂停
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_BEGIN = 0;
	/**
	 * Action codes run from 1 to 5; the action field defaults to -1, which none of them uses.
	 */
	public static final int ACTION_VIEW_DETAIL = 1;
    public static final int ACTION_DOWNLOAD_IN_DETAIL = 2;
    public static final int ACTION_DOWNLOAD_IN_LIST = 3;
    public static final int ACTION_UPGRADE_IN_DETAIL = 4;
    public static final int ACTION_UPGRADE_IN_LIST = 5;
	/**
	 * Leaves every field at its declared default, e.g. signatureType, position and source at -1,
	 * and pkname and mMD5 as empty strings.
	 */
	public AppUgradeBean() {
	}
	
	/**
	 * Reads other's fields directly, so other must not be null. Arrays and objects such as
	 * logobyte and atb end up shared by reference, not duplicated. Fields it does not list,
	 * including patchSize, oldSize, signatureType, patchLoadUrl, mMD5 and mUpdateInfo, keep the
	 * defaults of a new bean.
	 */
	public AppUgradeBean(AppUgradeBean other) {
		id = other.id;
		name = other.name;
		size = other.size;
		pkname = other.pkname;
		signatureSha1 = other.signatureSha1;
		officialSigSha1 = other.officialSigSha1;
		version = other.version;
		newversion = other.newversion;
		versioncode = other.versioncode;
		newversioncode = other.newversioncode;
		lastUpdateTime = other.lastUpdateTime;
		downloadUrl = other.downloadUrl;
		logoUrl = other.logoUrl;
		adActionTypes = other.adActionTypes;
		totalNum = other.totalNum;
		downLoadType = other.downLoadType;
		adPopupTypes = other.adPopupTypes;
		virusKind = other.virusKind;

		logobyte = other.logobyte;

		isstop = other.isstop;
		tempprogressdata = other.tempprogressdata;
		isUpgradeListbean = other.isUpgradeListbean;
		
		action = other.action;
		union = other.union;
		catalog = other.catalog;
		subCatalog = other.subCatalog;
		marketname = other.marketname;
		downloadRankInt = other.downloadRankInt;
		mTab1 = other.mTab1;
		mPath = other.mPath;
		mDownloadTime = other.mDownloadTime;
		description = other.description;
		mAppUsedRank = other.mAppUsedRank;
        atb = other.atb;
	}
	
	@Override
    public boolean isNeedlist_app_checked() {
		return isNeedlist_app_checked;
	}
	@Override
    public void setNeedlist_app_checked(boolean needlist_app_checked) {
		isNeedlist_app_checked = needlist_app_checked;
	}
	@Override
    public int getSearchResult() {
		return searchResult;
	}
	@Override
    public void setSearchResult(int searchResult) {
		this.searchResult = searchResult;
	}
	@Override
    public String getTab1() {
		return mTab1;
	}
	@Override
    public void setTab1(String m) {
		mTab1 = m;
	}

	@Override
    public String getPath() {
		return mPath;
	}
	@Override
    public void setPath(String m) {
		mPath = m;
	}
	@Override
    public long getDownloadTime() {
		return mDownloadTime;
	}
	@Override
    public String getmAppMark() {
		return mAppMarkId;
	}
	@Override
    public void setmAppMark(String mAppMark) {
		this.mAppMarkId = mAppMark;
	}
	@Override
    public String getmAppMarkName(){
		return mAppMarkName;
	}
	@Override
    public void setmAppMarkName(String markName){
		mAppMarkName = markName;
	}
	
	@Override
    public String getSubCatalogName() {
		return subCatalogName;
	}
	@Override
    public void setSubCatalogName(String subCatalogName) {
		this.subCatalogName = subCatalogName;
	}

	@Override
    public String getmAppKindId() {
		return mAppKindId;
	}
	@Override
    public void setmAppKindId(String mAppKindId) {
		this.mAppKindId = mAppKindId;
	}
	@Override
    public int getCatalog() {
		return catalog;
	}
	@Override
    public void setDownloadTime(long mDownloadTime) {
		this.mDownloadTime = mDownloadTime;
	}
	@Override
    public void setCatalog(int catalog) {
		this.catalog = catalog;
	}
	@Override
    public void setSubCatalog(int subCatalog){
		this.subCatalog = subCatalog;
	}
	@Override
    public int getSubCatalog(){
		return subCatalog;
	}
	@Override
    public String getMarketname() {
		return marketname;
	}
	@Override
    public void setMarketname(String marketname) {
		this.marketname = marketname;
	}
	@Override
    public short getmMinsdkVersion() {
		return mMinsdkVersion;
	}
	@Override
    public void setmMinsdkVersion(short mMinsdkVersion) {
		this.mMinsdkVersion = mMinsdkVersion;
	}
	@Override
    public int getAction() {
		return action;
	}
	@Override
    public int getUnion() {
		return union;
	}
	@Override
    public void setUnion(int union) {
		this.union = union;
	}

	@Override
    public void setAction(int action) {
		this.action = action;
	}
    @Override
    public boolean isUpgradeListbean() {
        return isUpgradeListbean;
    }

    @Override
    public void setUpgradeListbean(boolean isUpgradeListbean) {
        this.isUpgradeListbean = isUpgradeListbean;
    }
	@Override
    public int getTempprogressdata() {
        return tempprogressdata;
    }

    @Override
    public void setTempprogressdata(int tempprogressdata) {
        this.tempprogressdata = tempprogressdata;
    }
	@Override
    public long getVersioncode() {
		return versioncode;
	}
	/**
	 * The int overload widens into the same long field as the long overload, so both setters feed
	 * getVersioncode.
	 */
	@Override
    public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}
	@Override
    public void setVersioncode(long versioncode) {
		this.versioncode = versioncode;
	}
	@Override
    public long getNewversioncode() {
		return newversioncode;
	}
	@Override
    public void setNewversioncode(long newversioncode) {
		this.newversioncode = newversioncode;
	}
	
	@Override
    public String getNewversion() {
		return newversion;
	}
	@Override
    public void setNewversion(String newversion) {
		this.newversion = newversion;
	}
	
	
	@Override
    public int getTotalNum() {
		return totalNum;
	}
	@Override
    public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	@Override
    public String getAdActionTypes() {
		return adActionTypes;
	}
	@Override
    public void setAdActionTypes(String adActionTypes) {
		this.adActionTypes = adActionTypes;
	}
	
	@Override
    public byte[] getLogoBytes() {
		return logobyte;
	}
	@Override
    public void setLogoBytes(byte[] bytes) {
		logobyte = bytes;
	}
	
	@Override
    public int getDownLoadType() {
		return downLoadType;
	}
	@Override
    public void setDownLoadType(int type) {
		downLoadType = type;
	}
	
	/**
	 * Builds the text form of downloadRankInt by string concatenation, so a rank of 0 reads "0"
	 * and the result is never null.
	 */
	@Override
    public String getDownloadRank() {
		return downloadRankInt+"";
	}
	@Override
    public int getDownloadRankInt() {
		return downloadRankInt;
	}
	@Override
    public void setDownloadRankInt(int downloadRank) {
		downloadRankInt = downloadRank;
	}
	@Override
    public String getAdPopupTypes() {
		return adPopupTypes;
	}
	@Override
    public void setAdPopupTypes(String adPopupTypes) {
		this.adPopupTypes = adPopupTypes;
	}
	
	@Override
    public int getVirusKind() {
		return virusKind;
	}
	@Override
    public void setVirusKind(int virusKind) {
		this.virusKind = virusKind;
	}
	@Override
    public int getId() {
		return id;
	}
	@Override
    public void setId(int id) {
		this.id = id;
	}
	@Override
    public String getName() {
		return name;
	}
	@Override
    public void setName(String name) {
		this.name = name;
	}
	/**
	 * Converts the byte count in size to megabytes rounded to one decimal, never returning less
	 * than 0.1. For example, 1572864 bytes gives 1.5, while 0 bytes and 10000 bytes (0.0095 MB,
	 * which rounds to 0.0) both give 0.1.
	 */
	@Override
    public double getSize() {
		double calculatenum = 0.0;
		if (size > 0) {
			// Multiplying by 10 before Math.round and dividing by 10.0 after keeps one decimal
			// place; the 10.0 stops the long returned by Math.round from being divided as an
			// integer.
			calculatenum = Math.round(((double)size) / 1024 / 1024 * 10) / 10.0;
		}
		if (calculatenum <= 0) {
			calculatenum = 0.1;
		}
		return calculatenum;
	}
	
	/**
	 * Applies the same megabyte rounding and 0.1 floor as getSize to patchSize; getPatchSize
	 * returns the raw byte count instead.
	 */
	@Override
    public double getPatchSize2() {
		double calculatenum = 0.0;
		if (patchSize > 0) {
			calculatenum = Math.round(((double)patchSize) / 1024 / 1024 * 10) / 10.0;
		}
		if (calculatenum <= 0) {
			calculatenum = 0.1;
		}
		return calculatenum;
	}
	/**
	 * Returns the raw byte count that setSize stored, unlike getSize, which returns rounded
	 * megabytes.
	 */
	@Override
    public long getSizeInt() {
		return size;
	}
	@Override
    public void setSize(long size) {
		this.size = size;
	}
	@Override
    public long getPatchSize() {
		return patchSize;
	}
	@Override
    public void setPatchSize(long size) {
		this.patchSize = size;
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
    public String getSignatureSha1() {
		return signatureSha1;
	}
	@Override
    public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}
	@Override
    public String getOfficialSigSha1() {
		return officialSigSha1;
	}
	@Override
    public void setOfficialSigSha1(String officialSigSha1) {
		this.officialSigSha1 = officialSigSha1;
	}
	@Override
    public String getVersion() {
		return version;
	}
	@Override
    public void setVersion(String version) {
		this.version = version;
	}
	@Override
    public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	@Override
    public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	@Override
    public String getDownloadUrl() {
		return downloadUrl;
	}
	@Override
    public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	@Override
    public String getLogoUrl() {
		return logoUrl;
	}
	@Override
    public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	/**
	 * Estimates downloaded megabytes as size scaled by the tempprogressdata percentage, rounded to
	 * one decimal. For example, 10485760 bytes at 25 gives 10485760*25/1024/1024/100 = 2.5. It
	 * returns 0.0 while size or progress is zero or negative.
	 */
	@Override
    public double getCurSize(){
		double calculatenum = 0.0;
		    if(size > 0 && tempprogressdata > 0){
		    	calculatenum = Math.round(((double)size * getTempprogressdata()) / 1024 / 1024 / 100 * 10) / 10.0;
		    }
		    // Checked after the general formula so it overrides it at exactly 100. The two results
		    // differ only when getSize's 0.1 floor applies, so a finished download shows the same
		    // figure as the total.
		    if(size>0 && tempprogressdata == 100){
		    	calculatenum = getSize();
		    }
		return calculatenum;
	}
	/**
	 * Patch counterpart of getCurSize: the same percent formula on patchSize, switching to
	 * getPatchSize2 at exactly 100.
	 */
	@Override
    public double getPatchCurSize() {
		double calculatenum = 0.0;
	    if(patchSize > 0 && tempprogressdata > 0){
	    	calculatenum = Math.round(((double)patchSize * getTempprogressdata()) / 1024 / 1024 / 100 * 10) / 10.0;
	    }
	    if(patchSize>0 && tempprogressdata == 100){
	    	calculatenum = getPatchSize2();
	    }
	    return calculatenum;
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
    public int getSignatureType() {
		return signatureType;
	}
	@Override
    public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}
	@Override
    public boolean getIsSysApp() {
		return isSysApp;
	}
	@Override
    public void setIsSysApp(boolean isSysApp) {
		this.isSysApp = isSysApp;
	}
	
	@Override
    public CharSequence getTagName() {
        return tagName;
    }
    @Override
    public void setTagName(CharSequence tagName) {
        this.tagName = tagName;
    }
    /**
     * True whenever a tag name has been set, even an empty one; only null counts as untagged.
     */
    @Override
    public boolean isTag() {
        return tagName != null;
    }

    @Override
    public String getPatchLoadUrl() {
		return patchLoadUrl;
	}
	@Override
    public void setPatchLoadUrl(String patchLoadUrl) {
		this.patchLoadUrl = patchLoadUrl;
	}
	@Override
    public String getSoureApkUrl() {
		return soureApkUrl;
	}
	@Override
    public void setSoureApkUrl(String soureApkUrl) {
		this.soureApkUrl = soureApkUrl;
	}

	@Override
    public String getFirstLetter() {
        return mFirstLetter;
    }

    @Override
    public void setFirstLetter(String firstLetter) {
        mFirstLetter = firstLetter;
    }

    @Override
    public boolean isAtuoUninstalling() {
        return mIsAtuoUninstalling;
    }

    @Override
    public void setIsAtuoUninstalling(boolean isAtuoUninstalling) {
        mIsAtuoUninstalling = isAtuoUninstalling;
    }
    
    @Override
    public String getLogoThUrls() {
        return logoThUrls;
    }

    @Override
    public void setLogoThUrls(String thLogoUrl) {
    	logoThUrls = thLogoUrl;
    }

    @Override
    public String getMD5() {
        return mMD5;
    }

    @Override
    public void setMD5(String md5) {
        mMD5 = md5;
    }
    @Override
    public void setOldSize(long oldSize){
    	this.oldSize=oldSize;
    }
    @Override
    public long getOldSize(){
    	return oldSize;
    }

    @Override
    public int getmMarketAppId() {
        return mMarketAppId;
    }

    @Override
    public void setmMarketAppId(int mMarketAppId) {
        this.mMarketAppId = mMarketAppId;
    }

    @Override
    public int getAppUsedRank() {
        return mAppUsedRank;
    }

    @Override
    public void setAppUsedRank(int appUsedRank) {
        mAppUsedRank = appUsedRank;
    }

    @Override
    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    @Override
    public void setUpdateInfo(String updateInfo) {
        mUpdateInfo = updateInfo;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Megabytes still to fetch, rounded to one decimal: the patch when signatureType is 4, the
     * full file otherwise, scaled by the remaining percentage. For example, size 10485760 at
     * progress 40 gives 10485760*60/100.0/1024/1024 = 6.0. Unlike getSize there is no 0.1 floor,
     * so progress 100 returns 0.0.
     */
    @Override
    public double getNeedDownloadSize() {
        double needDownloadSize = 0;
        if (signatureType == 4) {
            // The size-times-percentage product is computed in long arithmetic; dividing by 100.0
            // is what moves the result to double.
            needDownloadSize = patchSize * (100 - tempprogressdata) / 100.0 / 1024 / 1024;
        }else {
            needDownloadSize = size * (100 - tempprogressdata) / 100.0 / 1024 / 1024;
        }
        needDownloadSize = Math.round(needDownloadSize * 10) / 10.0;
        return needDownloadSize;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getSource() {
        return source;
    }

    @Override
    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Builds a fresh bean and copies a field set that differs from the copy constructor's. It
     * includes oldSize, patchSize, patchLoadUrl, signatureType, mMarketAppId, mUpdateInfo,
     * position, source, isSysApp and mMD5. Fields it leaves out, such as logobyte,
     * tempprogressdata, totalNum, virusKind and tagName, start at their defaults, so a clone shows
     * no download progress. atb is shared by reference.
     */
    @Override
	public AppUgradeBean clone(){
		AppUgradeBean copy = new AppUgradeBean();
		copy.id = this.id;
		copy.name = this.name;
		copy.oldSize = this.oldSize;
		copy.size = this.size;
		copy.patchSize=this.patchSize;
		copy.patchLoadUrl=this.patchLoadUrl;
		copy.pkname = this.pkname;
		copy.signatureSha1 = this.signatureSha1;
		copy.officialSigSha1 = this.officialSigSha1;
		copy.version = this.version;
		copy.newversion=this.newversion;
		copy.versioncode = this.versioncode;
		copy.newversioncode=this.newversioncode;
		copy.lastUpdateTime = this.lastUpdateTime;
		copy.downloadUrl = this.downloadUrl;
		copy.logoUrl = this.logoUrl;
		copy.downLoadType = this.downLoadType;
		copy.isUpgradeListbean = this.isUpgradeListbean;
		copy.catalog = this.catalog;
		copy.mMarketAppId = this.mMarketAppId;
		copy.signatureType = this.signatureType;
		copy.lastUpdateTime=this.lastUpdateTime;
		
		copy.action = this.action;
		copy.union = this.union;
		copy.catalog = this.catalog;
		copy.subCatalog = this.subCatalog;
		copy.marketname = this.marketname;
		copy.downloadRankInt = this.downloadRankInt;

		copy.mTab1 = mTab1;
		copy.mPath = mPath;
		copy.mDownloadTime = mDownloadTime;
		copy.mUpdateInfo = mUpdateInfo;
		copy.position = position; // 当前数据源索引
	    copy.source = source; 
	    copy.isSysApp = isSysApp;
	    copy.mMD5 = mMD5;
	    copy.description = description;  //应用的详情描述
	    copy.mAppUsedRank = mAppUsedRank;
	    copy.atb = atb;
	    return copy;
	}

    /**
     * Returns whatever setReportData stored, which is the cloned wrapper and not the object
     * originally passed in; it stays null until set or copied over.
     */
    @Override
    public Object getReportData() {
        return atb;
    }

    /**
     * Wraps obj in an AppTrackingBeanConvert and keeps the result of that wrapper's clone() rather
     * than the wrapper itself; the parameter type accepts any object.
     */
    @Override
    public void setReportData(Object obj) {
        IAppTrackingBean convert = new AppTrackingBeanConvert(obj);
        convert = convert.clone();
        atb = convert;
    }
	
	/**
	 * Defaults to true, so a new bean counts as checked until this is cleared; neither copy path
	 * carries it over.
	 */
	private boolean isNeedlist_app_checked = true;//是否需要勾选
	/**
	 * Starts at -1 in a new bean and is copied by neither the copy constructor nor clone.
	 */
	private int searchResult = -1;//表示当前应用是否能通过搜索搞定
	private int id;//应用id
	private String name;//软件名称
	/**
	 * Stored in bytes; getSize, getCurSize and getNeedDownloadSize divide it by 1024 twice to get
	 * megabytes.
	 */
	private long size;  //全文件大小
	private long oldSize; //旧文件大小
	/**
	 * Stored in bytes; read by getPatchSize2, by getPatchCurSize and, when signatureType is 4, by
	 * getNeedDownloadSize.
	 */
	private long patchSize;  //补丁大小
	private String mUpdateInfo = "";
	private short mMinsdkVersion;
	private String pkname="";
	private String signatureSha1="";
	private String officialSigSha1;
	private int totalNum = 0;
	private String version;//版本号
	private String newversion;//新版本号
	private long versioncode;//版本号
	private long newversioncode;//新版本号
	private int downLoadType = -2; //表示下载状态
	/**
	 * The value 4 switches getNeedDownloadSize to patchSize; the default -1 keeps it on the full
	 * size.
	 */
	private int signatureType = -1; //表示不能差分包升级
	private String lastUpdateTime;//更新时间
	private String downloadUrl;//软件下载地址
	private String logoUrl;//软件logo
	
	private String logoThUrls;  //自定义logo的大小
    private byte[] logobyte;  //底部栏的小logo图标
	private String adActionTypes;
	private String adPopupTypes;
	private int virusKind;
	private String description;
	private int mAppUsedRank = 0;
	private boolean isstop = false;														//是否停止
	/**
	 * Treated as a percentage by the size getters, which divide it by 100, subtract it from 100
	 * and treat exactly 100 as complete.
	 */
	private int tempprogressdata = 0;													//临时的进度数据
	private boolean isUpgradeListbean = false;								//升级列表中的栏目为真
	private int downloadRankInt;//软件下载排名
	//客户端下载列表中的字段
	private int action = -1; //列表的按钮事件
	private int catalog = -1;
	private int subCatalog = -1;
	private long mDownloadTime = 0; //下载的时间
    private long downloadSuccessTime;  //应用的下载成功时间
	private String marketname = "";
	private int union = 0;
	
	private String subCatalogName;
	/**标签**/
	private CharSequence tagName;
	/** @desc 升级网络交互中需要  */
	private String patchLoadUrl = "";
	private String mTab1 = null;
	private String mPath = null;
	private String mAppKindId;
	private String mAppMarkId;
	private String mAppMarkName;
	private String soureApkUrl = "";
	private boolean isSysApp = false;
	private String mMD5 = "";
	private int mMarketAppId;
    /**
     * Assigned in this class only by setReportData and by the two copy paths, which share the same
     * instance with the source bean.
     */
    private IAppTrackingBean atb = null;
    /**
     * Copied by clone but not by the copy constructor.
     */
    private int position = -1; // 当前数据源索引
    /**
     * Also -1 by default, and likewise copied by clone only.
     */
    private int source = -1; // 当前卡的来源(search/手动升级)
    /**
             * 用于排序
     */
    private String mFirstLetter; 
    private boolean mIsAtuoUninstalling = false;
}
