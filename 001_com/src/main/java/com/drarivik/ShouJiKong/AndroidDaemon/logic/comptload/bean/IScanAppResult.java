package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * One app the upgrade check found, as the host and the upgrade component exchange it.
 */
public interface IScanAppResult {
	String getVersion();

	void setVersion(String version);

	short getCatalog();

	void setCatalog(short catalog);

	int getSize();

	void setSize(int size);

	int getPatchSize();

	void setPatchSize(int patchSize);

	String getDownloadUrl();

	void setDownloadUrl(String downloadUrl);

	String getLogoUrl();

	void setLogoUrl(String logoUrl);

	String getUpdateInfo();

	void setUpdateInfo(String updateInfo);

	short getMinsdkversion();

	void setMinsdkversion(short minsdkversion);

	long getVersionCode();

	void setVersionCode(long apkVersionCode);

	String getPkname();

	void setPkname(String pkname);

	String getSignatureSha1();

	void setSignatureSha1(String signatureSha1);

	String getOfficialSigSha1();

	void setOfficialSigSha1(String officialSigSha1);

	int getPathStatus();

	void setPathStatus(int pathStatus);

	String getMarketName();

	void setMarketName(String marketName);

	int getId();

	void setId(int id);

	String getName();

	void setName(String name);

	String getLastUpdateTime();

	void setLastUpdateTime(String lastUpdateTime);

	String getPatchLoadUrl();

	void setPatchLoadUrl(String patchUrl);

	int getOldSize();

	void setOldSize(int oldSize);

	String getFromMD5();

	void setFromMD5(String fromMD5);

	int getMaxPatchSize();

	void setMaxPatchSize(int maxPatchSize);

	int getmMarketAppId();

	void setmMarketAppId(int mMarketAppId);

	int getDownloadRank();

	void setDownloadRank(int downloadRank);

	int getSubCatalog();

	void setSubCatalog(int subCatalog);

	void setShortDescription(String shortDescription);

	String getShortDescription();

	String toString();
}
