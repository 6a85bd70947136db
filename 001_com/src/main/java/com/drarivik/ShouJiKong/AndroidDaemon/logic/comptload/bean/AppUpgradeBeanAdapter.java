package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

/**
 * Presents an app bean of a loaded component as an IAppUpgradeBean: each accessor calls the same-named public method by reflection.
 */
public class AppUpgradeBeanAdapter extends BeanBaseAdapter implements IAppUpgradeBean {

	public AppUpgradeBeanAdapter(Object instance) {
		super(instance);
	}

	@Override
	public int getmMarketAppId() {
		Object retVal = methodInvokeForReturn(getMethod("getmMarketAppId"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setmMarketAppId(int marketAppId) {
		Method method = getMethod("setmMarketAppId", int.class);
		methodInvokeForVoid(method, marketAppId);
	}

	@Override
	public short getmMinsdkVersion() {
		Object retVal = methodInvokeForReturn(getMethod("getmMinsdkVersion"));
		return (retVal != null) ? (Short) retVal : 0;
	}

	@Override
	public void setmMinsdkVersion(short minsdkVersion) {
		Method method = getMethod("setmMinsdkVersion", short.class);
		methodInvokeForVoid(method, minsdkVersion);
	}

	@Override
	public String getTab1() {
		return (String) methodInvokeForReturn(getMethod("getTab1"));
	}

	@Override
	public void setTab1(String tab1) {
		Method method = getMethod("setTab1", String.class);
		methodInvokeForVoid(method, tab1);
	}

	@Override
	public String getmAppKindId() {
		return (String) methodInvokeForReturn(getMethod("getmAppKindId"));
	}

	@Override
	public void setmAppKindId(String kindId) {
		Method method = getMethod("setmAppKindId", String.class);
		methodInvokeForVoid(method, kindId);
	}

	@Override
	public String getmAppMark() {
		return (String) methodInvokeForReturn(getMethod("getmAppMark"));
	}

	@Override
	public void setmAppMark(String mark) {
		Method method = getMethod("setmAppMark", String.class);
		methodInvokeForVoid(method, mark);
	}

	@Override
	public String getmAppMarkName() {
		return (String) methodInvokeForReturn(getMethod("getmAppMarkName"));
	}

	@Override
	public void setmAppMarkName(String markName) {
		Method method = getMethod("setmAppMarkName", String.class);
		methodInvokeForVoid(method, markName);
	}

	@Override
	public long getDownloadTime() {
		Object retVal = methodInvokeForReturn(getMethod("getDownloadTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setDownloadTime(long time) {
		Method method = getMethod("setDownloadTime", long.class);
		methodInvokeForVoid(method, time);
	}

	@Override
	public long getDownloadSuccessTime() {
		Object retVal = methodInvokeForReturn(getMethod("getDownloadSuccessTime"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setDownloadSuccessTime(long time) {
		Method method = getMethod("setDownloadSuccessTime", long.class);
		methodInvokeForVoid(method, time);
	}

	@Override
	public int getDownLoadType() {
		Object retVal = methodInvokeForReturn(getMethod("getDownLoadType"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setDownLoadType(int type) {
		Method method = getMethod("setDownLoadType", int.class);
		methodInvokeForVoid(method, type);
	}

	@Override
	public String getMarketname() {
		return (String) methodInvokeForReturn(getMethod("getMarketname"));
	}

	@Override
	public void setMarketname(String marketname) {
		Method method = getMethod("setMarketname", String.class);
		methodInvokeForVoid(method, marketname);
	}

	@Override
	public String getDownloadRank() {
		return (String) methodInvokeForReturn(getMethod("getDownloadRank"));
	}

	@Override
	public void setDownloadRankInt(int downloadRank) {
		Method method = getMethod("setDownloadRankInt", int.class);
		methodInvokeForVoid(method, downloadRank);
	}

	@Override
	public int getDownloadRankInt() {
		Object retVal = methodInvokeForReturn(getMethod("getDownloadRankInt"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public int getAppUsedRank() {
		Object retVal = methodInvokeForReturn(getMethod("getAppUsedRank"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setAppUsedRank(int AppUsedRank) {
		Method method = getMethod("setAppUsedRank", int.class);
		methodInvokeForVoid(method, AppUsedRank);
	}

	@Override
	public long getNewversioncode() {
		Object retVal = methodInvokeForReturn(getMethod("getNewversioncode"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setNewversioncode(long newversioncode) {
		Method method = getMethod("setNewversioncode", long.class);
		methodInvokeForVoid(method, newversioncode);
	}

	@Override
	public int getId() {
		Object retVal = methodInvokeForReturn(getMethod("getId"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setId(int id) {
		Method method = getMethod("setId", int.class);
		methodInvokeForVoid(method, id);
	}

	@Override
	public int getTotalNum() {
		Object retVal = methodInvokeForReturn(getMethod("getTotalNum"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setTotalNum(int totalNum) {
		Method method = getMethod("setTotalNum", int.class);
		methodInvokeForVoid(method, totalNum);
	}

	@Override
	public int getPosition() {
		Object retVal = methodInvokeForReturn(getMethod("getPosition"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setPosition(int position) {
		Method method = getMethod("setPosition", int.class);
		methodInvokeForVoid(method, position);
	}

	@Override
	public String getSignatureMd5() {
		return (String) methodInvokeForReturn(getMethod("getSignatureMd5"));
	}

	@Override
	public void setSignatureMd5(String signatureMd5) {
		Method method = getMethod("setSignatureMd5", String.class);
		methodInvokeForVoid(method, signatureMd5);
	}

	@Override
	public String getSignatureSha1() {
		return (String) methodInvokeForReturn(getMethod("getSignatureSha1"));
	}

	@Override
	public void setSignatureSha1(String signatureSha1) {
		Method method = getMethod("setSignatureSha1", String.class);
		methodInvokeForVoid(method, signatureSha1);
	}

	@Override
	public String getNewversion() {
		return (String) methodInvokeForReturn(getMethod("getNewversion"));
	}

	@Override
	public void setNewversion(String newversion) {
		Method method = getMethod("setNewversion", String.class);
		methodInvokeForVoid(method, newversion);
	}

	@Override
	public String getUpdateInfo() {
		return (String) methodInvokeForReturn(getMethod("getUpdateInfo"));
	}

	@Override
	public void setUpdateInfo(String updateInfo) {
		Method method = getMethod("setUpdateInfo", String.class);
		methodInvokeForVoid(method, updateInfo);
	}

	@Override
	public long getOldSize() {
		Object retVal = methodInvokeForReturn(getMethod("getOldSize"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setOldSize(long oldSize) {
		Method method = getMethod("setOldSize", long.class);
		methodInvokeForVoid(method, oldSize);
	}

	@Override
	public String getDownloadUrl() {
		return (String) methodInvokeForReturn(getMethod("getDownloadUrl"));
	}

	@Override
	public void setDownloadUrl(String downloadUrl) {
		Method method = getMethod("setDownloadUrl", String.class);
		methodInvokeForVoid(method, downloadUrl);
	}

	@Override
	public long getPatchSize() {
		Object retVal = methodInvokeForReturn(getMethod("getPatchSize"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setPatchSize(long patchSize) {
		Method method = getMethod("setPatchSize", long.class);
		methodInvokeForVoid(method, patchSize);
	}

	@Override
	public double getPatchSize2() {
		Object retVal = methodInvokeForReturn(getMethod("getPatchSize2"));
		return (retVal != null) ? (Double) retVal : 0;
	}

	@Override
	public double getPatchCurSize() {
		Object retVal = methodInvokeForReturn(getMethod("getPatchCurSize"));
		return (retVal != null) ? (Double) retVal : 0;
	}

	@Override
	public String getPatchLoadUrl() {
		return (String) methodInvokeForReturn(getMethod("getPatchLoadUrl"));
	}

	@Override
	public void setPatchLoadUrl(String patchLoadUrl) {
		Method method = getMethod("setPatchLoadUrl", String.class);
		methodInvokeForVoid(method, patchLoadUrl);
	}

	@Override
	public int getUnion() {
		Object retVal = methodInvokeForReturn(getMethod("getUnion"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setUnion(int union) {
		Method method = getMethod("setUnion", int.class);
		methodInvokeForVoid(method, union);
	}

	@Override
	public boolean isNeedlist_app_checked() {
		Object retVal = methodInvokeForReturn(getMethod("isNeedlist_app_checked"));
		return (retVal != null) ? (Boolean) retVal : false;
	}

	@Override
	public void setNeedlist_app_checked(boolean isNeed) {
		Method method = getMethod("setNeedlist_app_checked", boolean.class);
		methodInvokeForVoid(method, isNeed);
	}

	@Override
	public long getVersioncode() {
		Object retVal = methodInvokeForReturn(getMethod("getVersioncode"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public void setVersioncode(int versioncode) {
		Method method = getMethod("setVersioncode", int.class);
		methodInvokeForVoid(method, versioncode);
	}

	@Override
	public void setVersioncode(long versioncode) {
		Method method = getMethod("setVersioncode", long.class);
		methodInvokeForVoid(method, versioncode);
	}

	@Override
	public boolean isTag() {
		Object retVal = methodInvokeForReturn(getMethod("isTag"));
		return (retVal != null) ? (Boolean) retVal : false;
	}

	@Override
	public void setName(String name) {
		Method method = getMethod("setName", String.class);
		methodInvokeForVoid(method, name);
	}

	@Override
	public String getName() {
		return (String) methodInvokeForReturn(getMethod("getName"));
	}

	@Override
	public void setSignatureType(int signatureType) {
		Method method = getMethod("setSignatureType", int.class);
		methodInvokeForVoid(method, signatureType);
	}

	@Override
	public int getSignatureType() {
		Object retVal = methodInvokeForReturn(getMethod("getSignatureType"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setOfficialSigSha1(String officialSigSha1) {
		Method method = getMethod("setOfficialSigSha1", String.class);
		methodInvokeForVoid(method, officialSigSha1);
	}

	@Override
	public String getOfficialSigSha1() {
		return (String) methodInvokeForReturn(getMethod("getOfficialSigSha1"));
	}

	@Override
	public void setTagName(CharSequence tagName) {
		Method method = getMethod("setTagName", CharSequence.class);
		methodInvokeForVoid(method, tagName);
	}

	@Override
	public CharSequence getTagName() {
		return (CharSequence) methodInvokeForReturn(getMethod("getTagName"));
	}

	@Override
	public boolean isUpgradeListbean() {
		Object retVal = methodInvokeForReturn(getMethod("isUpgradeListbean"));
		return (retVal != null) ? (Boolean) retVal : false;
	}

	@Override
	public void setUpgradeListbean(boolean upgradeListbean) {
		Method method = getMethod("setUpgradeListbean", boolean.class);
		methodInvokeForVoid(method, upgradeListbean);
	}

	@Override
	public boolean getIsSysApp() {
		Object retVal = methodInvokeForReturn(getMethod("getIsSysApp"));
		return (retVal != null) ? (Boolean) retVal : false;
	}

	@Override
	public void setIsSysApp(boolean isSysApp) {
		Method method = getMethod("setIsSysApp", boolean.class);
		methodInvokeForVoid(method, isSysApp);
	}

	@Override
	public void setPkname(String pkname) {
		Method method = getMethod("setPkname", String.class);
		methodInvokeForVoid(method, pkname);
	}

	@Override
	public String getPkname() {
		return (String) methodInvokeForReturn(getMethod("getPkname"));
	}

	@Override
	public void setIsAtuoUninstalling(boolean isAtuoUninstalling) {
		Method method = getMethod("setIsAtuoUninstalling", boolean.class);
		methodInvokeForVoid(method, isAtuoUninstalling);
	}

	@Override
	public boolean isAtuoUninstalling() {
		Object retVal = methodInvokeForReturn(getMethod("isAtuoUninstalling"));
		return (retVal != null) ? (Boolean) retVal : false;
	}

	@Override
	public double getCurSize() {
		Object retVal = methodInvokeForReturn(getMethod("getCurSize"));
		return (retVal != null) ? (Double) retVal : 0;
	}

	@Override
	public double getNeedDownloadSize() {
		Object retVal = methodInvokeForReturn(getMethod("getNeedDownloadSize"));
		return (retVal != null) ? (Double) retVal : 0;
	}

	@Override
	public int getTempprogressdata() {
		Object retVal = methodInvokeForReturn(getMethod("getTempprogressdata"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setTempprogressdata(int tempprogressdata) {
		Method method = getMethod("setTempprogressdata", int.class);
		methodInvokeForVoid(method, tempprogressdata);
	}

	@Override
	public int getAction() {
		Object retVal = methodInvokeForReturn(getMethod("getAction"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setAction(int action) {
		Method method = getMethod("setAction", int.class);
		methodInvokeForVoid(method, action);
	}

	@Override
	public long getSizeInt() {
		Object retVal = methodInvokeForReturn(getMethod("getSizeInt"));
		return (retVal != null) ? (Long) retVal : 0;
	}

	@Override
	public String getVersion() {
		return (String) methodInvokeForReturn(getMethod("getVersion"));
	}

	@Override
	public void setVersion(String version) {
		Method method = getMethod("setVersion", String.class);
		methodInvokeForVoid(method, version);
	}

	@Override
	public String getSoureApkUrl() {
		return (String) methodInvokeForReturn(getMethod("getSoureApkUrl"));
	}

	@Override
	public void setSoureApkUrl(String apkurl) {
		Method method = getMethod("setSoureApkUrl", String.class);
		methodInvokeForVoid(method, apkurl);
	}

	@Override
	public int getVirusKind() {
		Object retVal = methodInvokeForReturn(getMethod("getVirusKind"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setVirusKind(int virusKind) {
		Method method = getMethod("setVirusKind", int.class);
		methodInvokeForVoid(method, virusKind);
	}

	@Override
	public String getSubCatalogName() {
		return (String) methodInvokeForReturn(getMethod("getSubCatalogName"));
	}

	@Override
	public void setSubCatalogName(String subCatalogName) {
		Method method = getMethod("setSubCatalogName", String.class);
		methodInvokeForVoid(method, subCatalogName);
	}

	@Override
	public int getCatalog() {
		Object retVal = methodInvokeForReturn(getMethod("getCatalog"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setCatalog(int catalog) {
		Method method = getMethod("setCatalog", int.class);
		methodInvokeForVoid(method, catalog);
	}

	@Override
	public String getMD5() {
		return (String) methodInvokeForReturn(getMethod("getMD5"));
	}

	@Override
	public void setMD5(String mD5) {
		Method method = getMethod("setMD5", String.class);
		methodInvokeForVoid(method, mD5);
	}

	@Override
	public void setSize(long size) {
		Method method = getMethod("setSize", long.class);
		methodInvokeForVoid(method, size);
	}

	@Override
	public String getPath() {
		return (String) methodInvokeForReturn(getMethod("getPath"));
	}

	@Override
	public void setPath(String path) {
		Method method = getMethod("setPath", String.class);
		methodInvokeForVoid(method, path);
	}

	@Override
	public String getDescription() {
		return (String) methodInvokeForReturn(getMethod("getDescription"));
	}

	@Override
	public void setDescription(String description) {
		Method method = getMethod("setDescription", String.class);
		methodInvokeForVoid(method, description);
	}

	@Override
	public double getSize() {
		Object retVal = methodInvokeForReturn(getMethod("getSize"));
		return (retVal != null) ? (Double) retVal : 0;
	}

	@Override
	public void setLastUpdateTime(String lastUpdateTime) {
		Method method = getMethod("setLastUpdateTime", String.class);
		methodInvokeForVoid(method, lastUpdateTime);
	}

	@Override
	public String getLastUpdateTime() {
		return (String) methodInvokeForReturn(getMethod("getLastUpdateTime"));
	}

	@Override
	public void setSearchResult(int result) {
		Method method = getMethod("setSearchResult", int.class);
		methodInvokeForVoid(method, result);
	}

	@Override
	public int getSearchResult() {
		Object retVal = methodInvokeForReturn(getMethod("getSearchResult"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setAdPopupTypes(String adPopupTypes) {
		Method method = getMethod("setAdPopupTypes", String.class);
		methodInvokeForVoid(method, adPopupTypes);
	}

	@Override
	public void setAdActionTypes(String adActionTypes) {
		Method method = getMethod("setAdActionTypes", String.class);
		methodInvokeForVoid(method, adActionTypes);
	}

	@Override
	public String getAdPopupTypes() {
		return (String) methodInvokeForReturn(getMethod("getAdPopupTypes"));
	}

	@Override
	public String getAdActionTypes() {
		return (String) methodInvokeForReturn(getMethod("getAdActionTypes"));
	}

	@Override
	public byte[] getLogoBytes() {
		return (byte[]) methodInvokeForReturn(getMethod("getLogoBytes"));
	}

	@Override
	public void setLogoBytes(byte[] logoBytes) {
		Method method = getMethod("setLogoBytes", byte[].class);
		methodInvokeForVoid(method, logoBytes);
	}

	@Override
	public void setLogoUrl(String logoUrl) {
		Method method = getMethod("setLogoUrl", String.class);
		methodInvokeForVoid(method, logoUrl);
	}

	@Override
	public String getLogoUrl() {
		return (String) methodInvokeForReturn(getMethod("getLogoUrl"));
	}

	@Override
	public void setLogoThUrls(String logoThUrls) {
		Method method = getMethod("setLogoThUrls", String.class);
		methodInvokeForVoid(method, logoThUrls);
	}

	@Override
	public String getLogoThUrls() {
		return (String) methodInvokeForReturn(getMethod("getLogoThUrls"));
	}

	@Override
	public String getFirstLetter() {
		return (String) methodInvokeForReturn(getMethod("getFirstLetter"));
	}

	@Override
	public void setFirstLetter(String firstLetter) {
		Method method = getMethod("setFirstLetter", String.class);
		methodInvokeForVoid(method, firstLetter);
	}

	@Override
	public int getSource() {
		Object retVal = methodInvokeForReturn(getMethod("getSource"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setSource(int source) {
		Method method = getMethod("setSource", int.class);
		methodInvokeForVoid(method, source);
	}

	@Override
	public int getSubCatalog() {
		Object retVal = methodInvokeForReturn(getMethod("getSubCatalog"));
		return (retVal != null) ? (Integer) retVal : 0;
	}

	@Override
	public void setSubCatalog(int subCatalog) {
		Method method = getMethod("setSubCatalog", int.class);
		methodInvokeForVoid(method, subCatalog);
	}

	@Override
	public Object getReportData() {
		return methodInvokeForReturn(getMethod("getReportData"));
	}

	@Override
	public void setReportData(Object reportData) {
		Method method = getMethod("setReportData", Object.class);
		methodInvokeForVoid(method, reportData);
	}
}
