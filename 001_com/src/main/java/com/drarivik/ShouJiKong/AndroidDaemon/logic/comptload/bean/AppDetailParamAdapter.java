/*
 * Wraps an object of an unknown class and exposes it as IAppDetailParam by calling that object's
 * public getters and setters of the same names through reflection, using the helpers in
 * BeanBaseAdapter. Each getter looks its method up again on every call. When the lookup or the
 * call fails, or the result has another type, the getter returns a neutral default (0, null or
 * false) instead of throwing. getAppBean copies the nested bean into a new AppBean2 through
 * AppBeanAdapter. createAppDetailParam gathers the getters into one AppDetailInfo. Setters push
 * values back into the wrapped object, except setAppBean, which writes nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailInfo;

import java.lang.reflect.Method;

/**
 * AppDetailParam对象适配器
 */
public class AppDetailParamAdapter extends BeanBaseAdapter implements IAppDetailParam {

    /**
     * The wrapped instance may be null; every call then skips reflection entirely, so getters give
     * their defaults and setters have no effect.
     */
    public AppDetailParamAdapter(Object instance) {
        super(instance);
    }

    @Override
    public int getId() {
        Object retValue = methodInvokeForReturn(getMethod("getId"));
        // A reflected int getter comes back boxed as Integer. The instanceof test lets a null from
        // a missing method or a failed call, or a value of any other type, fall back to 0 before
        // the cast unboxes it.
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setId(int id) {
        Method method = getMethod("setId", int.class);
        // int.class, not Integer.class, has to match the wrapped setter's parameter, because
        // getMethod finds methods by exact signature. The int is boxed when passed here and
        // unboxed again by the reflective call.
        methodInvokeForVoid(method, id);
    }

    @Override
    public void setDownloadType(int downloadType) {
        Method method = getMethod("setDownloadType", int.class);
        methodInvokeForVoid(method, downloadType);
    }

    @Override
    public int getDownloadType() {
        Object retValue = methodInvokeForReturn(getMethod("getDownloadType"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public int getCatalog() {
        Object retValue = methodInvokeForReturn(getMethod("getCatalog"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setCatalog(int catalog) {
        Method method = getMethod("setCatalog", int.class);
        methodInvokeForVoid(method, catalog);
    }

    @Override
    public int getPosition() {
        Object retValue = methodInvokeForReturn(getMethod("getPosition"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setPosition(int position) {
        Method method = getMethod("setPosition", int.class);
        methodInvokeForVoid(method, position);
    }

    @Override
    public int getPic_type() {
        Object retValue = methodInvokeForReturn(getMethod("getPic_type"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setPic_type(int pic_type) {
        Method method = getMethod("setPic_type", int.class);
        methodInvokeForVoid(method, pic_type);
    }

    @Override
    public String getAppName() {
        Object retValue = methodInvokeForReturn(getMethod("getAppName"));
        // Strings follow the same pattern: anything that is not a String becomes null, including
        // the null from a failed call.
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setAppName(String appName) {
        Method method = getMethod("setAppName", String.class);
        methodInvokeForVoid(method, appName);
    }

    @Override
    public String getVersion() {
        Object retValue = methodInvokeForReturn(getMethod("getVersion"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setVersion(String version) {
        Method method = getMethod("setVersion", String.class);
        methodInvokeForVoid(method, version);
    }

    @Override
    public String getLastupdatetime() {
        Object retValue = methodInvokeForReturn(getMethod("getLastupdatetime"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setLastupdatetime(String lastupdatetime) {
        Method method = getMethod("setLastupdatetime", String.class);
        methodInvokeForVoid(method, lastupdatetime);
    }

    @Override
    public int getDownlongRankInt() {
        Object retValue = methodInvokeForReturn(getMethod("getDownlongRankInt"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setDownlongRankInt(int downlongRankInt) {
        Method method = getMethod("setDownlongRankInt", int.class);
        methodInvokeForVoid(method, downlongRankInt);
    }

    @Override
    public String getFrom() {
        Object retValue = methodInvokeForReturn(getMethod("getFrom"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setFrom(String from) {
        Method method = getMethod("setFrom", String.class);
        methodInvokeForVoid(method, from);
    }

    @Override
    public String getPkName() {
        Object retValue = methodInvokeForReturn(getMethod("getPkName"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setPkName(String pkName) {
        Method method = getMethod("setPkName", String.class);
        methodInvokeForVoid(method, pkName);
    }

    @Override
    public String getSize() {
        Object retValue = methodInvokeForReturn(getMethod("getSize"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setSize(String size) {
        Method method = getMethod("setSize", String.class);
        methodInvokeForVoid(method, size);
    }

    @Override
    public String getPatchSize() {
        Object retValue = methodInvokeForReturn(getMethod("getPatchSize"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setPatchSize(String patchSize) {
        Method method = getMethod("setPatchSize", String.class);
        methodInvokeForVoid(method, patchSize);
    }

    @Override
    public AppBean2 getAppBean() {
        Object retValue = methodInvokeForReturn(getMethod("getAppBean"));
        // A fresh AppBean2 is built on every call, so two calls give two separate objects, and
        // changes made to either one never reach the wrapped object.
        return (retValue != null) ? createAppBean(retValue) : null;
    }

    /**
     * Copies the nested bean field by field through an AppBeanAdapter, so callers get an AppBean2
     * rather than the wrapped object's own type. How each field behaves when it can't be read
     * depends on AppBeanAdapter's getters.
     */
    private AppBean2 createAppBean(Object instance) {
        IAppBean source = new AppBeanAdapter(instance);
        AppBean2 dest = new AppBean2();

        dest.setAdActionTypes(source.getAdActionTypes());
        dest.setAdPopupTypes(source.getAdPopupTypes());
        dest.setAdRisk(source.getAdRisk());
        dest.setAppId(source.getAppId());
        dest.setBigImgUrls(source.getBigImgUrls());
        dest.setDescription(source.getDescription());
        dest.setDetailUrl(source.getDetailUrl());
        dest.setDownloadRankInt(source.getDownloadRankInt());
        dest.setDownloadUrl(source.getDownloadUrl());
        dest.setLastUpdateTime(source.getLastUpdateTime());
        dest.setLogo1url(source.getLogo1url());
        dest.setLogoThUrls(source.getLogoThUrls());
        dest.setLogoUrl(source.getLogoUrl());
        dest.setmAppKindId(source.getmAppKindId());
        dest.setMarketName(source.getMarketName());
        dest.setMiddleImgUrls(source.getMiddleImgUrls());
        dest.setMinsdkversion(source.getMinsdkversion());
        dest.setmMarketAppId(source.getmMarketAppId());
        dest.setmSubCatalogName(source.getmSubCatalogName());
        dest.setName(source.getName());
        dest.setOfficeHomepage(source.getOfficeHomepage());
        dest.setOfficialSigSha1(source.getOfficialSigSha1());
        dest.setOsversion(source.getOsversion());
        dest.setPageUrl(source.getPageUrl());
        dest.setPkname(source.getPkname());
        dest.setPublisherShortName(source.getPublisherShortName());
        dest.setShortDesc(source.getShortDesc());
        dest.setSignatureSha1(source.getSignatureSha1());
        // Two pairs here do not share a name: the size comes from getsizeInt, and the small image
        // URLs come from getSmallThumbImgUrls.
        dest.setSize(source.getsizeInt());
        dest.setSmallImgUrls(source.getSmallThumbImgUrls());
        dest.setStrImageUrls(source.getStrImageUrls());
        dest.setSubCatalog(source.getSubCatalog());
        dest.setUpdateInfo(source.getUpdateInfo());
        dest.setVersion(source.getVersion());
        dest.setVersionCode(source.getVersionCode());
        dest.setVirusBehaviors(source.getVirusBehaviors());
        dest.setVirusKind(source.getVirusKind());

        return dest;
    }

    /**
     * Nothing is written to the wrapped object, so getAppBean keeps returning a copy of whatever
     * bean that object already holds, whatever is passed here.
     */
    @Override
    public void setAppBean(AppBean2 appBean) {
        // not support
    }

    @Override
    public boolean isFromSearchList() {
        Object retValue = methodInvokeForReturn(getMethod("isFromSearchList"));
        // Booleans come back boxed; a missing method, a failed call or a non-Boolean result yields
        // false.
        return (retValue instanceof Boolean) ? (Boolean) retValue : false;
    }

    @Override
    public void setFromSearchList(boolean fromSearchList) {
        Method method = getMethod("setFromSearchList", boolean.class);
        methodInvokeForVoid(method, fromSearchList);
    }

    @Override
    public boolean isAutoDownload() {
        Object retValue = methodInvokeForReturn(getMethod("isAutoDownload"));
        return (retValue instanceof Boolean) ? (Boolean) retValue : false;
    }

    @Override
    public void setAutoDownload(boolean autoDownload) {
        Method method = getMethod("setAutoDownload", boolean.class);
        methodInvokeForVoid(method, autoDownload);
    }

    /**
     * Returns null only when no object is wrapped. Otherwise a new AppDetailInfo is filled even if
     * every reflected call fails, which leaves it holding 0, null and false.
     */
    public AppDetailInfo createAppDetailParam() {
        AppDetailInfo ret = null;
        // Checked here as well as in the helpers, so that a missing instance gives null rather
        // than an AppDetailInfo full of defaults.
        if (instance != null) {
            ret = new AppDetailInfo();
            // Values are paired with AppDetailInfo setters whose names differ from the getters.
            // For example, catalog feeds the page size, download type the page index,
            // getDownlongRankInt the score, getPic_type the rank and the version the summary. Each
            // pair has to be kept together when either side changes.
            ret.setAppBean(getAppBean());
            ret.setTitle(getAppName());
            ret.setLoaded(isAutoDownload());
            ret.setPageSize(getCatalog());
            ret.setPageIndex(getDownloadType());
            ret.setScore(getDownlongRankInt());
            ret.setIconUrl(getFrom());
            ret.setSelected(isFromSearchList());
            ret.setItemType(getId());
            ret.setHeadline(getLastupdatetime());
            ret.setDownloadUrl(getPatchSize());
            ret.setRank(getPic_type());
            ret.setPackageName(getPkName());
            ret.setTotal(getPosition());
            ret.setVersion(getSize());
            ret.setSummary(getVersion());
        }
        return ret;
    }

}
