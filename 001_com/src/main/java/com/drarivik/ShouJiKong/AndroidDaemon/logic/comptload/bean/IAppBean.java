package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import android.content.Context;

/**
 * An app's detail as the host and its components exchange it (AppBean2 on the host side).
 */
public interface IAppBean {
	String getmSubCatalogName();

	void setmSubCatalogName(String subCatalogName);

	String getmAppKindId();

	void setmAppKindId(String appKindId);

	String getPkname();

	void setPkname(String pkname);

	String getVersion();

	void setVersion(String version);

	void setMarketName(String marketName);

	String getDownloadUrl();

	void setDownloadUrl(String downloadUrl);

	String getLogoUrl();

	void setLogoUrl(String logoUrl);

	String getUpdateInfo();

	void setUpdateInfo(String updateInfo);

	String getPublisherShortName();

	void setPublisherShortName(String publisherShortName);

	int getMinsdkversion();

	void setMinsdkversion(int minsdkversion);

	String getOsversion();

	void setOsversion(String osversion);

	String getLastUpdateTime();

	void setLastUpdateTime(String lastUpdateTime);

	String getDetailUrl();

	void setDetailUrl(String detailUrl);

	void setDownloadRankInt(int downloadRank);

	int getDownloadRankInt();

	String[] getStrImageUrls();

	void setStrImageUrls(String[] strImageUrls);

	String getPageUrl();

	void setPageUrl(String pageUrl);

	String getShortDesc();

	void setShortDesc(String shortDesc);

	String getOfficeHomepage();

	void setOfficeHomepage(String officeHomepage);

	String getSignatureSha1();

	void setSignatureSha1(String signatureSha1);

	String getOfficialSigSha1();

	void setOfficialSigSha1(String officialSigSha1);

	String getAdActionTypes();

	void setAdActionTypes(String adActionTypes);

	String getAdPopupTypes();

	void setAdPopupTypes(String adPopupTypes);

	int getAdRisk();

	void setAdRisk(int adRisk);

	int getVirusKind();

	void setVirusKind(int virusKind);

	int getVirusBehaviors();

	void setVirusBehaviors(int virusBehaviors);

	int getAppId();

	void setAppId(int appId);

	String getLogo1url();

	void setLogo1url(String logo1url);

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String details);

	double getSize();

	int getsizeInt();

	void setSize(int size);

	String[] getSmallImgUrls();

	void setSmallImgUrls(String[] srcImgUrls);

	void setMiddleImgUrls(String[] srcImgUrls);

	void setBigImgUrls(String[] srcImgUrls);

	String[] getMiddleImgUrls();

	String[] getBigImgUrls();

	String[] getSmallThumbImgUrls();

	String[] getMiddleThumbImgUrls();

	String[] getBigThumbImgUrls();

	boolean isSecurity();

	String getMarketName();

	String getMarkNameByStr();

	String getAdType(Context context);

	boolean isOfficial();

	int getSubCatalog();

	void setSubCatalog(int subCatalog);

	int getVersionCode();

	void setVersionCode(int versionCode);

	String getLogoThUrls();

	void setLogoThUrls(String logoThUrls);

	int getmMarketAppId();

	void setmMarketAppId(int marketAppId);
}
