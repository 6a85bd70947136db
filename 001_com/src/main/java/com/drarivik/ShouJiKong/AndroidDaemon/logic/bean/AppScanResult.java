package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IScanAppResult;

/**
 * Scan result for one app; toString covers only part of its fields.
 */
public class AppScanResult implements IScanAppResult {
	private String name;
	private int recordId;

	private String version;

	private String downloadUrl; // 應用的下載路徑
	private String logoUrl; // 應用的logo下載路徑
	private String updateInfo; // 升級說明
	/**
	 * A long here, while AppBean2 uses an int.
	 */
	private long versionCode;
	private String lastUpdateTime; // 應用更新的時間
	/**
	 * These short fields hold -32,768 to 32,767, so callers must narrow values before setting
	 * them.
	 */
	private short minsdkversion; // 依賴的sdk版本號
	private short catalog; // 應用分類
	private String pkname;
	private String signatureSha1;
	/**
	 * Starts as "" rather than null, as does fromMD5.
	 */
	private String officialSigSha1 = "";

	private int size;
	private int patchSize;
	private int oldSize;
	private int pathStatus;
	private String marketName; // 應用市場的名稱
	private String patchLoadUrl; // 增量包的下載路徑
	private String fromMD5 = "";
	private int subCatalog;
	private int maxPatchSize;
	private int mMarketAppId;
	private int downloadRank;

	private String shortDescription;

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public short getCatalog() {
		return catalog;
	}

	@Override
	public void setCatalog(short catalog) {
		this.catalog = catalog;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public int getPatchSize() {
		return patchSize;
	}

	@Override
	public void setPatchSize(int patchSize) {
		this.patchSize = patchSize;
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

	@Override
	public String getUpdateInfo() {
		// May return null; there is no "" fallback as in AppBean2.
		return updateInfo;
	}

	@Override
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	@Override
	public short getMinsdkversion() {
		return minsdkversion;
	}

	@Override
	public void setMinsdkversion(short minsdkversion) {
		this.minsdkversion = minsdkversion;
	}

	@Override
	public long getVersionCode() {
		return versionCode;
	}

	@Override
	public void setVersionCode(long apkVersionCode) {
		this.versionCode = apkVersionCode;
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
	public int getPathStatus() {
		return pathStatus;
	}

	@Override
	public void setPathStatus(int pathStatus) {
		this.pathStatus = pathStatus;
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
	public int getId() {
		// Backed by recordId.
		return recordId;
	}

	@Override
	public void setId(int id) {
		this.recordId = id;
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
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public String getPatchLoadUrl() {
		return patchLoadUrl;
	}

	@Override
	public void setPatchLoadUrl(String patchUrl) {
		this.patchLoadUrl = patchUrl;
	}

	@Override
	public int getOldSize() {
		return oldSize;
	}

	@Override
	public void setOldSize(int oldSize) {
		this.oldSize = oldSize;
	}

	@Override
	public String getFromMD5() {
		return fromMD5;
	}

	@Override
	public void setFromMD5(String fromMD5) {
		this.fromMD5 = fromMD5;
	}

	@Override
	public int getMaxPatchSize() {
		return maxPatchSize;
	}

	@Override
	public void setMaxPatchSize(int maxPatchSize) {
		this.maxPatchSize = maxPatchSize;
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
	public int getDownloadRank() {
		return downloadRank;
	}

	@Override
	public void setDownloadRank(int downloadRank) {
		this.downloadRank = downloadRank;
	}

	@Override
	public int getSubCatalog() {
		return subCatalog;
	}

	@Override
	public void setSubCatalog(int subCatalog) {
		this.subCatalog = subCatalog;
	}

	@Override
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	@Override
	public String getShortDescription() {
		return shortDescription;
	}

	@Override
	public String toString() {
		final String split = ",";
		// Omits catalog, patchSize, pathStatus, patchLoadUrl, subCatalog, maxPatchSize,
		// mMarketAppId, downloadRank and shortDescription.
		StringBuilder sb = new StringBuilder();
		// Each value is joined to the comma before appending, so null fields print as "null,". The
		// last field has no trailing comma.
		sb.append("name=").append(name + split);
		sb.append("id=").append(recordId + split);
		sb.append("version=").append(version + split);
		sb.append("downloadUrl=").append(downloadUrl + split);
		sb.append("lastUpdateTime=").append(lastUpdateTime + split);
		sb.append("pkname=").append(pkname + split);
		sb.append("signatureSha1=").append(signatureSha1 + split);
		sb.append("officialSigSha1=").append(officialSigSha1 + split);
		sb.append("size=").append(size + split);
		sb.append("oldSize=").append(oldSize + split);
		sb.append("marketName=").append(marketName + split);
		sb.append("fromMD5=").append(fromMD5 + split);
		sb.append("versionCode=").append(versionCode + split);
		sb.append("updateInfo=").append(updateInfo + split);
		sb.append("minsdkversion=").append(minsdkversion);

		return sb.toString();
	}
}
