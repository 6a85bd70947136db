package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable app record. Several string getters return "" instead of null.
 */
public class AppBean2 extends CategoryBean implements IAppBean, Serializable {
	/**
	 * Fixed id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7634610473734883825L;
	private int appId;
	private String name;
	private String logo1url;
	private String details; 
	private int size;
	private int versionCode;// 版本号
	private String version; //版本
	private String updateInfo; //更新說明
	private int minsdkversion;
	private String osversion;//支持的操作系统版本
	private int subCatalog;
	private String catalogTitle;
	/**
	 * Both lists start empty, but their setters accept any value, including null.
	 */
	private ArrayList<AppInfo> relatedApps = new ArrayList<AppInfo>();
	private ArrayList<ExtraItemBean> extraItems = new ArrayList<ExtraItemBean>();
	private String subCatalogName;
    private String logoThUrls;
    private String pkname;
    private String signatureSha1;
    private String officialSigSha1;
    private int virusKind;
    /**
     * Defaults to 1 when never set.
     */
    private int displayMode = 1;
    private String appKindId;

	/** Heading over the recommended apps on the detail page; empty means the default one. */
	private String rcmTitle;

	public String getRcmTitle() {
		return rcmTitle;
	}

	public void setRcmTitle(String rcmTitle) {
		this.rcmTitle = rcmTitle;
	}

	public String getCatalogTitle() {
		return catalogTitle;
	}

	public void setCatalogTitle(String catalogTitle) {
		this.catalogTitle = catalogTitle;
	}

	@Override
	public String getmSubCatalogName() {
		return subCatalogName;
	}

	@Override
	public void setmSubCatalogName(String subCatalogName) {
		this.subCatalogName = subCatalogName;
	}

	@Override
	public String getmAppKindId() {
		return appKindId;
	}

	@Override
	public void setmAppKindId(String appKindId) {
		this.appKindId = appKindId;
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
	public String getVersion() {
		if(this.version != null){
			return this.version;
		}
		return "";
	}

	public ArrayList<ExtraItemBean> getExtraItems() {
		return extraItems;
	}

	public void setExtraItems(ArrayList<ExtraItemBean> extraItems) {
		this.extraItems = extraItems;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}
	
	private String downloadUrl;// 下載鏈接
	
	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	private String logoUrl;// logo
	
	@Override
	public String getLogoUrl() {
		return logoUrl;
	}

	@Override
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public String getUpdateInfo() {
		if (updateInfo != null){
			return updateInfo;
		}
		return "";
	}

	@Override
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	
	private String publisherShortName;
	
	@Override
	public String getPublisherShortName() {
		if (publisherShortName != null) {
			return publisherShortName;
		}
		return "";
	}

	@Override
	public void setPublisherShortName(String publisherShortName) {
		this.publisherShortName = publisherShortName;
	}
	
	@Override
	public int getMinsdkversion() {
		return minsdkversion;
	}

	@Override
	public void setMinsdkversion(int minsdkversion) {
		this.minsdkversion = minsdkversion;
	}
	
	@Override
	public String getOsversion(){
		if(osversion != null){
			return osversion;
		}
		return "";
	}
	
	@Override
	public void setOsversion(String osversion){
		this.osversion = osversion;
	}
	
	private String lastUpdateTime;
	
	@Override
	public String getLastUpdateTime() {
		if (lastUpdateTime != null) {
			// Keeps the text before the first space, e.g. "a b" gives "a".
			int index = lastUpdateTime.indexOf(" ");
			if (index < 0) {
				return lastUpdateTime;
			}
			return lastUpdateTime.substring(0, index);
		}
		return "";
	}

	@Override
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	private String detailUrl;
	
	@Override
	public String getDetailUrl() {
		return detailUrl;
	}
	
	@Override
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	private int downloadRank;
	
	@Override
	public void setDownloadRankInt(int downloadRank) {
		this.downloadRank = downloadRank;
	}
	
	@Override
	public int getDownloadRankInt() {
		return downloadRank;
	}
	private String[] strImageUrls;
	
	@Override
	public String[] getStrImageUrls() {
		return strImageUrls;
	}

	@Override
	public void setStrImageUrls(String[] strImageUrls) {
		this.strImageUrls = strImageUrls;
	}
	private String pageUrl;
	
	@Override
	public String getPageUrl() {
		return pageUrl;
	}
	
	@Override
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	private String shortDesc;
	
	@Override
	public String getShortDesc() {
		return shortDesc;
	}
	
	@Override
	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
	private String officeHomepage;
	
	@Override
	public String getOfficeHomepage() {
		return officeHomepage;
	}
	
	@Override
	public void setOfficeHomepage(String officeHomepage) {
		this.officeHomepage = officeHomepage;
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
	
	private String adActionTypes;
	
	@Override
	public String getAdActionTypes() {
		return adActionTypes;
	}

	@Override
	public void setAdActionTypes(String adActionTypes) {
		this.adActionTypes = adActionTypes;
	}

	private String adPopupTypes;

	@Override
	public String getAdPopupTypes() {
		return adPopupTypes;
	}

	@Override
	public void setAdPopupTypes(String adPopupTypes) {
		this.adPopupTypes = adPopupTypes;
	}
	private int adRisk;
	
	@Override
	public int getAdRisk() {
		return adRisk;
	}
	
	@Override
	public void setAdRisk(int adRisk) {
		this.adRisk = adRisk;
	}

	@Override
	public int getVirusKind() {
		return virusKind;
	}
	
	@Override
	public void setVirusKind(int virusKind) {
		this.virusKind = virusKind;
	}
	private int virusBehaviors;
	
	@Override
	public int getVirusBehaviors() {
		return virusBehaviors;
	}
	
	@Override
	public void setVirusBehaviors(int virusBehaviors) {
		this.virusBehaviors = virusBehaviors;
	}
	@Override
	public int getAppId() {
		return appId;
	}

	@Override
	public void setAppId(int appId) {
		this.appId = appId;
	}

	@Override
	public String getLogo1url() {
		return logo1url;
	}

	@Override
	public void setLogo1url(String logo1url) {
		this.logo1url = logo1url;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		if(details != null){
			return details;
		}
		return "";
	}

	@Override
	public void setDescription(String details) {
		this.details = details;
	}

	@Override
	public double getSize() {
		// size is in bytes and is converted to MB rounded to one decimal. Example: 1,572,864 bytes
		// gives 1.5, while 30,000 bytes gives 0.0286, which rounds to 0.0.
		double result = 0d;
		if (size > 0) {
			result = size / 1024d / 1024d;
			result = Math.round(result * 10.0d) / 10.0d;
		}
		// report at least 0.1 when the rounded size is 0
		if (result <= 0d) {
			result = 0.1d;
		}
		return result;
	}

	@Override
	public int getsizeInt() {
		return size;
	}
	@Override
	public void setSize(int size) {
		this.size = size;
	}
	private String[] smallImgUrls;

	@Override
	public String[] getSmallImgUrls() {
		return smallImgUrls;
	}

	@Override
	public void setSmallImgUrls(String[] srcImgUrls) {
		// Each image setter fills the full-size array (part 0) and the thumbnail array (part 1)
		// from the same source.
		smallImgUrls = splitImageUrls(srcImgUrls, 0);
		smallThumbImgUrls = splitImageUrls(srcImgUrls, 1);
	}

	private String[] middleImgUrls;

	@Override
	public void setMiddleImgUrls(String[] srcImgUrls) {
		middleImgUrls = splitImageUrls(srcImgUrls, 0);
		middleThumbImgUrls = splitImageUrls(srcImgUrls, 1);
	}

	private String[] bigImgUrls;
	@Override
	public void setBigImgUrls(String[] srcImgUrls) {
		bigImgUrls = splitImageUrls(srcImgUrls, 0);
		bigThumbImgUrls = splitImageUrls(srcImgUrls, 1);
	}

	@Override
	public String[] getMiddleImgUrls() {
		return middleImgUrls;
	}

	@Override
	public String[] getBigImgUrls() {
		return bigImgUrls;
	}

	private String[] smallThumbImgUrls; 
	@Override
	public String[] getSmallThumbImgUrls() {
		return smallThumbImgUrls;
	}

	private String[] middleThumbImgUrls;
	@Override
	public String[] getMiddleThumbImgUrls() {
		return middleThumbImgUrls;
	}
	private String[] bigThumbImgUrls;
	@Override
	public String[] getBigThumbImgUrls() {
		return bigThumbImgUrls;
	}
	
	/***
	 *  index = 0  为大图地址
	 *  index = 1  为缩略图地址
	 *  
	 * **/
	
	private String[] splitImageUrls(String[] srcImgUrls, int index) {

		String[] pathArr = null;
		// Null or empty input gives null, not an empty array.
		if (srcImgUrls == null || srcImgUrls.length <= 0) {
			return null;
		}
		pathArr = new String[srcImgUrls.length];
		for (int i = 0; i < srcImgUrls.length; i++) {
			// Entries are split on commas. An entry without a part at index leaves a null slot, so
			// the result always matches the input length.
			String[] splitArr = srcImgUrls[i].split(",");
			if (splitArr != null && splitArr.length > index) {
				// The fixed host is prefixed to the stored path part.
				pathArr[i] = "http://th.sjk.drarivik.com" + splitArr[index];
			}
		}
		return pathArr;
	}

	@Override
	public boolean isSecurity() {
		// Only virusKind 3 counts as not secure; every other value, including 0, is treated as
		// secure.
		if (this.virusKind == 3) {
			return false;
		}
		return true;
	}

	private String marketName;

	@Override
	public String getMarketName() {
		return marketName;
	}
	
	@Override
	public String getMarkNameByStr() {
		// Returns the same value as getMarketName.
		return marketName;
	}

	@Override
	public String getAdType(Context context) {
		// 类型以 ",0,1," 的形式列出
		if (adActionTypes == null || adPopupTypes == null) {
			// The label is also stored in adTypeLabel and overwritten on every call.
			adTypeLabel = context.getString(StringRes.ad_label_none);
		} else {
			// Commas on both sides keep ",1," from matching ",11,". Type 1 in either list wins
			// over all other types.
			if (adActionTypes.indexOf(",1,") != -1
					|| adPopupTypes.indexOf(",1,") != -1) {
				adTypeLabel = context.getString(StringRes.ad_label_type_one);
			} else if (adActionTypes.indexOf(",2,") == -1
					&& adActionTypes.indexOf(",3,") == -1
					&& adPopupTypes.indexOf(",2,") == -1
					&& adPopupTypes.indexOf(",3,") == -1
					&& adPopupTypes.indexOf(",4,") == -1) {
				// Neither list holds 2 or 3, and the popup list holds no 4. The action list is not
				// checked for 4.
				adTypeLabel = context.getString(StringRes.ad_label_none);
			} else {
				// Reached when either list holds 2 or 3, or the popup list holds 4.
				adTypeLabel = context.getString(StringRes.ad_label_other);
			}
		}
		return adTypeLabel;
	}

	private String adTypeLabel;

	@Override
	public boolean isOfficial() {
		// Official only when both hashes are present and equal; null on either side gives false.
		return signatureSha1 != null && officialSigSha1 != null
				&& signatureSha1.equals(officialSigSha1);
	}

	@Override
	public int getSubCatalog() {
		return subCatalog;
	}

	@Override
	public void setSubCatalog(int subCatalog) {
		this.subCatalog = subCatalog;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	@Override
	public String getLogoThUrls() {
		return logoThUrls;
	}

	@Override
	public void setLogoThUrls(String logoThUrls) {
		this.logoThUrls = logoThUrls;
	}

	private int marketAppId;

	@Override
	public int getmMarketAppId() {
		return marketAppId;
	}

	@Override
	public void setmMarketAppId(int marketAppId) {
		this.marketAppId = marketAppId;
	}

	/**
	 * Returns the live list, so changes by the caller show up in this bean.
	 */
	public ArrayList<AppInfo> getRelatedApps() {
		return relatedApps;
	}

	public void setRelatedApps(ArrayList<AppInfo> relatedApps) {
		this.relatedApps = relatedApps;
	}
	
}
