package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Contract for an app row in upgrade and download lists. AppUgradeBean implements it.
 */
public interface IAppUpgradeBean {
	boolean isNeedlist_app_checked();

	void setNeedlist_app_checked(boolean isNeedlist_app_checked);

	int getSearchResult();

	void setSearchResult(int searchResult);

	String getTab1();

	void setTab1(String tab1);

	String getPath();

	void setPath(String path);

	long getDownloadTime();

	String getmAppMark();

	void setmAppMark(String mAppMark);

	String getmAppMarkName();

	void setmAppMarkName(String mAppMarkName);

	String getSubCatalogName();

	void setSubCatalogName(String subCatalogName);

	String getmAppKindId();

	void setmAppKindId(String mAppKindId);

	int getCatalog();

	void setDownloadTime(long downloadTime);

	void setCatalog(int catalog);

	void setSubCatalog(int subCatalog);

	int getSubCatalog();

	String getMarketname();

	void setMarketname(String marketname);

	short getmMinsdkVersion();

	void setmMinsdkVersion(short mMinsdkVersion);

	int getAction();

	int getUnion();

	void setUnion(int union);

	void setAction(int action);

	boolean isUpgradeListbean();

	void setUpgradeListbean(boolean isUpgradeListbean);

	int getTempprogressdata();

	void setTempprogressdata(int tempprogressdata);

	long getVersioncode();

	/**
	 * Both overloads set the same value, and the getter returns a long.
	 */
	void setVersioncode(int versioncode);

	void setVersioncode(long versioncode);

	long getNewversioncode();

	void setNewversioncode(long newversioncode);

	String getNewversion();

	void setNewversion(String newversion);

	int getTotalNum();

	void setTotalNum(int totalNum);

	String getAdActionTypes();

	void setAdActionTypes(String adActionTypes);

	byte[] getLogoBytes();

	void setLogoBytes(byte[] bytes);

	int getDownLoadType();

	void setDownLoadType(int type);

	String getDownloadRank();

	int getDownloadRankInt();

	void setDownloadRankInt(int downloadRank);

	String getAdPopupTypes();

	void setAdPopupTypes(String adPopupTypes);

	int getVirusKind();

	void setVirusKind(int virusKind);

	int getId();

	void setId(int id);

	String getName();

	void setName(String name);

	/**
	 * In AppUgradeBean this is megabytes with one decimal and a 0.1 floor. getSizeInt returns the
	 * raw byte count.
	 */
	double getSize();

	/**
	 * Patch size in megabytes, the counterpart of getPatchSize, which returns bytes.
	 */
	double getPatchSize2();
	
	long getSizeInt();

	void setSize(long size);
	
	long getPatchSize();

	void setPatchSize(long size);
	
	String getPkname();

	void setPkname(String pkname);

	String getSignatureSha1();

	void setSignatureSha1(String signatureSha1);

	String getOfficialSigSha1();

	void setOfficialSigSha1(String officialSigSha1);

	String getVersion();

	void setVersion(String version);

	String getLastUpdateTime();

	void setLastUpdateTime(String lastUpdateTime);

	String getDownloadUrl();

	void setDownloadUrl(String downloadUrl);

	String getLogoUrl();

	void setLogoUrl(String logoUrl);

	double getCurSize();

	double getPatchCurSize();
	
	long getDownloadSuccessTime();

	void setDownloadSuccessTime(long downloadSuccessTime);

	int getSignatureType();

	void setSignatureType(int signatureType);
	
	boolean getIsSysApp();

	void setIsSysApp(boolean isSysApp);
	
	CharSequence getTagName();

	void setTagName(CharSequence tagName);

	boolean isTag();

	String getPatchLoadUrl();

	void setPatchLoadUrl(String patchLoadUrl);

	String getSoureApkUrl();

	void setSoureApkUrl(String soureApkUrl);

	String getFirstLetter();

	void setFirstLetter(String firstLetter);

	boolean isAtuoUninstalling();

	void setIsAtuoUninstalling(boolean isAtuoUninstalling);
	
	String getLogoThUrls();

	void setLogoThUrls(String logoUrl);

	void setMD5(String md5);

	String getMD5();
	
	void setOldSize(long size);
	long getOldSize();

	int getmMarketAppId();
	void setmMarketAppId(int mMarketAppId);

	int getAppUsedRank();
	void setAppUsedRank(int rank);
		
	String getUpdateInfo();
	void setUpdateInfo(String content);
		
	String getDescription();
	void setDescription(String description);

	/**
	 * Remaining megabytes, based on progress and on either the full size or the patch size.
	 */
	double getNeedDownloadSize();
	int getPosition();
	void setPosition(int position);
	int getSource();
	void setSource(int source);
    
	/**
	 * In AppUgradeBean, clone copies only some fields, while the copy constructor copies a
	 * different set.
	 */
	IAppUpgradeBean clone();
    
    /**
     * Tracking data is passed as Object. AppUgradeBean wraps and clones whatever setReportData
     * receives.
     */
    Object getReportData();

    void setReportData(Object atb);
}
