package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import android.content.Context;

/**
 * Adapts an app bean object of a component class to IAppBean by reflection on its public
 * methods of the same names; a member it cannot call gives the type's default.
 */
public class AppBeanAdapter extends BeanBaseAdapter implements IAppBean {

    public AppBeanAdapter(Object instance) {
        super(instance);
    }

    @Override
    public String getmSubCatalogName() {
        Object retValue = methodInvokeForReturn(getMethod("getmSubCatalogName"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setmSubCatalogName(String subCatalogName) {
        methodInvokeForVoid(getMethod("setmSubCatalogName", String.class), subCatalogName);
    }

    @Override
    public String getmAppKindId() {
        Object retValue = methodInvokeForReturn(getMethod("getmAppKindId"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setmAppKindId(String appKindId) {
        methodInvokeForVoid(getMethod("setmAppKindId", String.class), appKindId);
    }

    @Override
    public String getPkname() {
        Object retValue = methodInvokeForReturn(getMethod("getPkname"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setPkname(String pkname) {
        methodInvokeForVoid(getMethod("setPkname", String.class), pkname);
    }

    @Override
    public String getVersion() {
        Object retValue = methodInvokeForReturn(getMethod("getVersion"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setVersion(String version) {
        methodInvokeForVoid(getMethod("setVersion", String.class), version);
    }

    @Override
    public void setMarketName(String marketName) {
        methodInvokeForVoid(getMethod("setMarketName", String.class), marketName);
    }

    @Override
    public String getDownloadUrl() {
        Object retValue = methodInvokeForReturn(getMethod("getDownloadUrl"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        methodInvokeForVoid(getMethod("setDownloadUrl", String.class), downloadUrl);
    }

    @Override
    public String getLogoUrl() {
        Object retValue = methodInvokeForReturn(getMethod("getLogoUrl"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setLogoUrl(String logoUrl) {
        methodInvokeForVoid(getMethod("setLogoUrl", String.class), logoUrl);
    }

    @Override
    public String getUpdateInfo() {
        Object retValue = methodInvokeForReturn(getMethod("getUpdateInfo"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setUpdateInfo(String updateInfo) {
        methodInvokeForVoid(getMethod("setUpdateInfo", String.class), updateInfo);
    }

    @Override
    public String getPublisherShortName() {
        Object retValue = methodInvokeForReturn(getMethod("getPublisherShortName"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setPublisherShortName(String publisherShortName) {
        methodInvokeForVoid(getMethod("setPublisherShortName", String.class), publisherShortName);
    }

    @Override
    public int getMinsdkversion() {
        Object retValue = methodInvokeForReturn(getMethod("getMinsdkversion"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setMinsdkversion(int minsdkversion) {
        methodInvokeForVoid(getMethod("setMinsdkversion", int.class), minsdkversion);
    }

    @Override
    public String getOsversion() {
        Object retValue = methodInvokeForReturn(getMethod("getOsversion"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setOsversion(String osversion) {
        methodInvokeForVoid(getMethod("setOsversion", String.class), osversion);
    }

    @Override
    public String getLastUpdateTime() {
        Object retValue = methodInvokeForReturn(getMethod("getLastUpdateTime"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setLastUpdateTime(String lastUpdateTime) {
        methodInvokeForVoid(getMethod("setLastUpdateTime", String.class), lastUpdateTime);
    }

    @Override
    public String getDetailUrl() {
        Object retValue = methodInvokeForReturn(getMethod("getDetailUrl"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setDetailUrl(String detailUrl) {
        methodInvokeForVoid(getMethod("setDetailUrl", String.class), detailUrl);
    }

    @Override
    public void setDownloadRankInt(int downloadRank) {
        methodInvokeForVoid(getMethod("setDownloadRankInt", int.class), downloadRank);
    }

    @Override
    public int getDownloadRankInt() {
        Object retValue = methodInvokeForReturn(getMethod("getDownloadRankInt"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public String[] getStrImageUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getStrImageUrls"));
        return (retValue instanceof String[]) ? (String[]) retValue : null;
    }

    @Override
    public void setStrImageUrls(String[] strImageUrls) {
        methodInvokeForVoid(getMethod("setStrImageUrls", String[].class), strImageUrls);
    }

    @Override
    public String getPageUrl() {
        Object retValue = methodInvokeForReturn(getMethod("getPageUrl"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setPageUrl(String pageUrl) {
        methodInvokeForVoid(getMethod("setPageUrl", String.class), pageUrl);
    }

    @Override
    public String getShortDesc() {
        Object retValue = methodInvokeForReturn(getMethod("getShortDesc"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setShortDesc(String shortDesc) {
        methodInvokeForVoid(getMethod("setShortDesc", String.class), shortDesc);
    }

    @Override
    public String getOfficeHomepage() {
        Object retValue = methodInvokeForReturn(getMethod("getOfficeHomepage"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setOfficeHomepage(String officeHomepage) {
        methodInvokeForVoid(getMethod("setOfficeHomepage", String.class), officeHomepage);
    }

    @Override
    public String getSignatureSha1() {
        Object retValue = methodInvokeForReturn(getMethod("getSignatureSha1"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setSignatureSha1(String signatureSha1) {
        methodInvokeForVoid(getMethod("setSignatureSha1", String.class), signatureSha1);
    }

    @Override
    public String getOfficialSigSha1() {
        Object retValue = methodInvokeForReturn(getMethod("getOfficialSigSha1"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setOfficialSigSha1(String officialSigSha1) {
        methodInvokeForVoid(getMethod("setOfficialSigSha1", String.class), officialSigSha1);
    }

    @Override
    public String getAdActionTypes() {
        Object retValue = methodInvokeForReturn(getMethod("getAdActionTypes"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setAdActionTypes(String adActionTypes) {
        methodInvokeForVoid(getMethod("setAdActionTypes", String.class), adActionTypes);
    }

    @Override
    public String getAdPopupTypes() {
        Object retValue = methodInvokeForReturn(getMethod("getAdPopupTypes"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setAdPopupTypes(String adPopupTypes) {
        methodInvokeForVoid(getMethod("setAdPopupTypes", String.class), adPopupTypes);
    }

    @Override
    public int getAdRisk() {
        Object retValue = methodInvokeForReturn(getMethod("getAdRisk"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setAdRisk(int adRisk) {
        methodInvokeForVoid(getMethod("setAdRisk", int.class), adRisk);
    }

    @Override
    public int getVirusKind() {
        Object retValue = methodInvokeForReturn(getMethod("getVirusKind"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setVirusKind(int virusKind) {
        methodInvokeForVoid(getMethod("setVirusKind", int.class), virusKind);
    }

    @Override
    public int getVirusBehaviors() {
        Object retValue = methodInvokeForReturn(getMethod("getVirusBehaviors"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setVirusBehaviors(int virusBehaviors) {
        methodInvokeForVoid(getMethod("setVirusBehaviors", int.class), virusBehaviors);
    }

    @Override
    public int getAppId() {
        Object retValue = methodInvokeForReturn(getMethod("getAppId"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setAppId(int appId) {
        methodInvokeForVoid(getMethod("setAppId", int.class), appId);
    }

    @Override
    public String getLogo1url() {
        Object retValue = methodInvokeForReturn(getMethod("getLogo1url"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setLogo1url(String logo1url) {
        methodInvokeForVoid(getMethod("setLogo1url", String.class), logo1url);
    }

    @Override
    public String getName() {
        Object retValue = methodInvokeForReturn(getMethod("getName"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setName(String name) {
        methodInvokeForVoid(getMethod("setName", String.class), name);
    }

    @Override
    public String getDescription() {
        Object retValue = methodInvokeForReturn(getMethod("getDescription"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setDescription(String details) {
        methodInvokeForVoid(getMethod("setDescription", String.class), details);
    }

    @Override
    public double getSize() {
        Object retValue = methodInvokeForReturn(getMethod("getSize"));
        return (retValue instanceof Double) ? (Double) retValue : 0;
    }

    @Override
    public int getsizeInt() {
        Object retValue = methodInvokeForReturn(getMethod("getsizeInt"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setSize(int size) {
        methodInvokeForVoid(getMethod("setSize", int.class), size);
    }

    @Override
    public String[] getSmallImgUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getSmallImgUrls"));
        return (retValue instanceof String[]) ? (String[]) retValue : null;
    }

    @Override
    public void setSmallImgUrls(String[] srcImgUrls) {
        methodInvokeForVoid(getMethod("setSmallImgUrls", String[].class), srcImgUrls);
    }

    @Override
    public void setMiddleImgUrls(String[] srcImgUrls) {
        methodInvokeForVoid(getMethod("setMiddleImgUrls", String[].class), srcImgUrls);
    }

    @Override
    public void setBigImgUrls(String[] srcImgUrls) {
        methodInvokeForVoid(getMethod("setBigImgUrls", String[].class), srcImgUrls);
    }

    @Override
    public String[] getMiddleImgUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getMiddleImgUrls"));
        return (retValue instanceof String[]) ? (String[]) retValue : null;
    }

    @Override
    public String[] getBigImgUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getBigImgUrls"));
        return (retValue instanceof String[]) ? (String[]) retValue : null;
    }

    @Override
    public String[] getSmallThumbImgUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getSmallThumbImgUrls"));
        return (retValue instanceof String[]) ? (String[]) retValue : null;
    }

    @Override
    public String[] getMiddleThumbImgUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getMiddleThumbImgUrls"));
        return (retValue instanceof String[]) ? (String[]) retValue : null;
    }

    @Override
    public String[] getBigThumbImgUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getBigThumbImgUrls"));
        return (retValue instanceof String[]) ? (String[]) retValue : null;
    }

    @Override
    public boolean isSecurity() {
        Object retValue = methodInvokeForReturn(getMethod("isSecurity"));
        return (retValue instanceof Boolean) ? (Boolean) retValue : false;
    }

    @Override
    public String getMarketName() {
        Object retValue = methodInvokeForReturn(getMethod("getMarketName"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public String getMarkNameByStr() {
        Object retValue = methodInvokeForReturn(getMethod("getMarkNameByStr"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public String getAdType(Context context) {
        Object retValue = methodInvokeForReturn(getMethod("getAdType", Context.class), context);
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public boolean isOfficial() {
        Object retValue = methodInvokeForReturn(getMethod("isOfficial"));
        return (retValue instanceof Boolean) ? (Boolean) retValue : false;
    }

    @Override
    public int getSubCatalog() {
        Object retValue = methodInvokeForReturn(getMethod("getSubCatalog"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setSubCatalog(int subCatalog) {
        methodInvokeForVoid(getMethod("setSubCatalog", int.class), subCatalog);
    }

    @Override
    public int getVersionCode() {
        Object retValue = methodInvokeForReturn(getMethod("getVersionCode"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setVersionCode(int versionCode) {
        methodInvokeForVoid(getMethod("setVersionCode", int.class), versionCode);
    }

    @Override
    public String getLogoThUrls() {
        Object retValue = methodInvokeForReturn(getMethod("getLogoThUrls"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setLogoThUrls(String logoThUrls) {
        methodInvokeForVoid(getMethod("setLogoThUrls", String.class), logoThUrls);
    }

    @Override
    public int getmMarketAppId() {
        Object retValue = methodInvokeForReturn(getMethod("getmMarketAppId"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setmMarketAppId(int marketAppId) {
        methodInvokeForVoid(getMethod("setmMarketAppId", int.class), marketAppId);
    }
}
