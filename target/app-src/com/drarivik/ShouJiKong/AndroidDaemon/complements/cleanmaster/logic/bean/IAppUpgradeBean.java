package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean;

/**
 * Getters and setters only. Names such as getmMarketAppId are the property names that callers and
 * implementers share, so renaming one breaks both.
 */
public interface IAppUpgradeBean {

	int getmMarketAppId();

	void setmMarketAppId(int marketAppId);

	short getmMinsdkVersion();

	void setmMinsdkVersion(short minsdkVersion);

	String getTab1();

	void setTab1(String tab1);

	String getmAppKindId();

	void setmAppKindId(String kindId);

	String getmAppMark();

	void setmAppMark(String mark);

	String getmAppMarkName();

	void setmAppMarkName(String markName);

	long getDownloadTime();

	void setDownloadTime(long time);

	long getDownloadSuccessTime();

	void setDownloadSuccessTime(long time);

	int getDownLoadType();

	void setDownLoadType(int type);

	String getMarketname();

	void setMarketname(String marketname);

	/**
	 * The rank is read as a String but written only as an int; getDownloadRankInt reads the int
	 * form.
	 */
	String getDownloadRank();

	void setDownloadRankInt(int downloadRank);

	int getDownloadRankInt();

	int getAppUsedRank();

	void setAppUsedRank(int AppUsedRank);

	long getNewversioncode();

	void setNewversioncode(long newversioncode);

	int getId();

	void setId(int id);

	int getTotalNum();

	void setTotalNum(int totalNum);

	int getPosition();

	void setPosition(int position);

	String getSignatureMd5();

	void setSignatureMd5(String signatureMd5);

	String getSignatureSha1();

	void setSignatureSha1(String signatureSha1);

	String getNewversion();

	void setNewversion(String newversion);

	String getUpdateInfo();

	void setUpdateInfo(String updateInfo);

	long getOldSize();

	void setOldSize(long oldSize);

	String getDownloadUrl();

	void setDownloadUrl(String downloadUrl);

	long getPatchSize();

	void setPatchSize(long patchSize);

	/**
	 * There are no setters for these two; their values come from the implementing class.
	 */
	double getPatchSize2();

	double getPatchCurSize();

	String getPatchLoadUrl();

	void setPatchLoadUrl(String patchLoadUrl);

	int getUnion();

	void setUnion(int union);

	boolean isNeedlist_app_checked();

	void setNeedlist_app_checked(boolean isNeed);

	long getVersioncode();

	/**
	 * With an int argument, Java picks this overload over the long one; the getter always returns
	 * long.
	 */
	void setVersioncode(int versioncode);

	void setVersioncode(long versioncode);

	boolean isTag();

	void setName(String name);

	String getName();

	void setSignatureType(int signatureType);

	int getSignatureType();

	void setOfficialSigSha1(String officialSigSha1);

	String getOfficialSigSha1();

	void setTagName(CharSequence tagName);

	CharSequence getTagName();

	boolean isUpgradeListbean();

	void setUpgradeListbean(boolean upgradeListbean);

	boolean getIsSysApp();

	void setIsSysApp(boolean isSysApp);

	void setPkname(String pkname);

	String getPkname();

	void setIsAtuoUninstalling(boolean isAtuoUninstalling);

	boolean isAtuoUninstalling();

	/**
	 * These sizes are read-only here. getSize returns double, although setSize takes long.
	 */
	double getCurSize();

	double getNeedDownloadSize();

	int getTempprogressdata();

	void setTempprogressdata(int tempprogressdata);

	int getAction();

	void setAction(int action);

	long getSizeInt();

	String getVersion();

	void setVersion(String version);

	String getSoureApkUrl();

	void setSoureApkUrl(String apkurl);

	int getVirusKind();

	void setVirusKind(int virusKind);

	String getSubCatalogName();

	void setSubCatalogName(String subCatalogName);

	int getCatalog();

	void setCatalog(int catalog);

	String getMD5();

	void setMD5(String mD5);

	void setSize(long size);

	String getPath();

	void setPath(String path);

	String getDescription();

	void setDescription(String description);

	double getSize();

	void setLastUpdateTime(String lastUpdateTime);

	String getLastUpdateTime();

	void setSearchResult(int result);

	int getSearchResult();

	void setAdPopupTypes(String adPopupTypes);

	void setAdActionTypes(String adActionTypes);

	String getAdPopupTypes();

	String getAdActionTypes();

	byte[] getLogoBytes();

	void setLogoBytes(byte[] logoBytes);

	void setLogoUrl(String logoUrl);

	String getLogoUrl();

	void setLogoThUrls(String logoThUrls);

	String getLogoThUrls();

	String getFirstLetter();

	void setFirstLetter(String firstLetter);
}
