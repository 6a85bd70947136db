/*
 * Presents an object of an unknown class as IAppTrackingBean, forwarding each getter and setter by
 * name through reflection in BeanBaseAdapter. Reads fall back to 0, null or false when nothing is
 * wrapped, the method is missing or the call fails, and writes are dropped in those cases. clone
 * reads every field once into a plain AppTrackingBean and caches that copy, so later use of the
 * data needs no further reflection.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTrackingBean;

import java.lang.reflect.Method;

/**
 * AppTrackingBean对象适配器
 */
public class AppTrackingBeanAdapter extends BeanBaseAdapter implements IAppTrackingBean {

    /**
     * Holds the copy made by the first clone call. It stays null until then and is never reset, so
     * every later call returns this same object.
     */
    private IAppTrackingBean convertedBean = null;

    public AppTrackingBeanAdapter(Object instance) {
        super(instance);
    }

    @Override
    public int getArea() {
        Object retVal = methodInvokeForReturn(getMethod("getArea"));
        // Only null is screened. A non-null result is cast directly, so the wrapped getArea must
        // return int, which the reflective call boxes as Integer.
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setArea(int area) {
        Method method = getMethod("setArea", int.class);
        methodInvokeForVoid(method, area);
    }

    @Override
    public String getContent1() {
        Object retVal = methodInvokeForReturn(getMethod("getContent1"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setContent1(String content1) {
        Method method = getMethod("setContent1", String.class);
        methodInvokeForVoid(method, content1);
    }

    @Override
    public String getContent2() {
        Object retVal = methodInvokeForReturn(getMethod("getContent2"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setContent2(String content2) {
        Method method = getMethod("setContent2", String.class);
        methodInvokeForVoid(method, content2);
    }

    @Override
    public String getApppage() {
        Object retVal = methodInvokeForReturn(getMethod("getApppage"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setApppage(String apppage) {
        Method method = getMethod("setApppage", String.class);
        methodInvokeForVoid(method, apppage);
    }

    @Override
    public int getSite() {
        Object retVal = methodInvokeForReturn(getMethod("getSite"));
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setSite(int site) {
        Method method = getMethod("setSite", int.class);
        methodInvokeForVoid(method, site);
    }

    @Override
    public byte getAction() {
        Object retVal = methodInvokeForReturn(getMethod("getAction"));
        // Byte fields are cast to Byte, so the wrapped getter must return byte; a missing method
        // or failed call gives 0.
        return (retVal != null) ? (Byte) retVal : 0;
    }

    @Override
    public void setAction(byte action) {
        Method method = getMethod("setAction", byte.class);
        // byte.class has to match the wrapped parameter exactly; the byte is boxed to Byte here
        // and unboxed again by the reflective call.
        methodInvokeForVoid(method, action);
    }

    @Override
    public String getTab1() {
        Object retVal = methodInvokeForReturn(getMethod("getTab1"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setTab1(String tab1) {
        Method method = getMethod("setTab1", String.class);
        methodInvokeForVoid(method, tab1);
    }

    @Override
    public String getTab2() {
        Object retVal = methodInvokeForReturn(getMethod("getTab2"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setTab2(String tab2) {
        Method method = getMethod("setTab2", String.class);
        methodInvokeForVoid(method, tab2);
    }

    @Override
    public byte getUnion() {
        Object retVal = methodInvokeForReturn(getMethod("getUnion"));
        return (retVal != null) ? (Byte) retVal : 0;
    }

    @Override
    public void setUnion(byte union) {
        Method method = getMethod("setUnion", byte.class);
        methodInvokeForVoid(method, union);
    }

    @Override
    public byte getType() {
        Object retVal = methodInvokeForReturn(getMethod("getType"));
        return (retVal != null) ? (Byte) retVal : 0;
    }

    @Override
    public void setType(byte type) {
        Method method = getMethod("setType", byte.class);
        methodInvokeForVoid(method, type);
    }

    @Override
    public int getSoftid() {
        Object retVal = methodInvokeForReturn(getMethod("getSoftid"));
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setSoftid(int softid) {
        Method method = getMethod("setSoftid", int.class);
        methodInvokeForVoid(method, softid);
    }

    @Override
    public String getPackageName() {
        Object retVal = methodInvokeForReturn(getMethod("getPackageName"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setPackageName(String packagename) {
        Method method = getMethod("setPackageName", String.class);
        methodInvokeForVoid(method, packagename);
    }

    @Override
    public String getName() {
        Object retVal = methodInvokeForReturn(getMethod("getName"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setName(String name) {
        Method method = getMethod("setName", String.class);
        methodInvokeForVoid(method, name);
    }

    @Override
    public String getAppver() {
        Object retVal = methodInvokeForReturn(getMethod("getAppver"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setAppver(String appver) {
        Method method = getMethod("setAppver", String.class);
        methodInvokeForVoid(method, appver);
    }

    @Override
    public String getSigns() {
        Object retVal = methodInvokeForReturn(getMethod("getSigns"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setSigns(String signs) {
        Method method = getMethod("setSigns", String.class);
        methodInvokeForVoid(method, signs);
    }

    @Override
    public int getIndex() {
        Object retVal = methodInvokeForReturn(getMethod("getIndex"));
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setIndex(int index) {
        Method method = getMethod("setIndex", int.class);
        methodInvokeForVoid(method, index);
    }

    @Override
    public boolean isUpdate() {
        Object retVal = methodInvokeForReturn(getMethod("isUpdate"));
        // A null from a failed read becomes false.
        return (retVal != null) ? (Boolean) retVal : false;
    }

    @Override
    public void setUpdate(boolean update) {
        Method method = getMethod("setUpdate", boolean.class);
        methodInvokeForVoid(method, update);
    }

    @Override
    public byte getDetail() {
        Object retVal = methodInvokeForReturn(getMethod("getDetail"));
        return (retVal != null) ? (Byte) retVal : 0;
    }

    @Override
    public void setDetail(byte detail) {
        Method method = getMethod("setDetail", byte.class);
        methodInvokeForVoid(method, detail);
    }

    @Override
    public int getDownloadtime() {
        Object retVal = methodInvokeForReturn(getMethod("getDownloadtime"));
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setDownloadtime(int downloadtime) {
        Method method = getMethod("setDownloadtime", int.class);
        methodInvokeForVoid(method, downloadtime);
    }

    @Override
    public byte getSubtype() {
        Object retVal = methodInvokeForReturn(getMethod("getSubtype"));
        return (retVal != null) ? (Byte) retVal : 0;
    }

    @Override
    public void setSubtype(byte subtype) {
        Method method = getMethod("setSubtype", byte.class);
        methodInvokeForVoid(method, subtype);
    }

    @Override
    public String getMarketname() {
        Object retVal = methodInvokeForReturn(getMethod("getMarketname"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setMarketname(String marketname) {
        Method method = getMethod("setMarketname", String.class);
        methodInvokeForVoid(method, marketname);
    }

    /**
     * Does not call Object.clone; it copies each field into a new AppTrackingBean through this
     * adapter's getters. The copy is cached, so setters used on the adapter after the first call
     * do not reach it. For example, setArea(3) after the first clone changes the wrapped object
     * but leaves the cached copy's area at its old value. Every caller also shares the same
     * mutable copy, so a change one caller makes is seen by the next.
     */
    @Override
    public IAppTrackingBean clone() {
        // The null check makes the reflective copy run at most once per adapter.
        if (convertedBean == null) {
            convertedBean = new AppTrackingBean();
            // If a single read fails, that field takes its default (0, null or false) while the
            // others are still copied, so a partial failure is not signalled.
            convertedBean.setArea(getArea());
            convertedBean.setContent1(getContent1());
            convertedBean.setContent2(getContent2());
            convertedBean.setApppage(getApppage());
            convertedBean.setSite(getSite());
            convertedBean.setAction(getAction());
            convertedBean.setTab1(getTab1());
            convertedBean.setTab2(getTab2());
            convertedBean.setUnion(getUnion());
            convertedBean.setType(getType());
            convertedBean.setSoftid(getSoftid());
            convertedBean.setPackageName(getPackageName());
            convertedBean.setName(getName());
            convertedBean.setAppver(getAppver());
            convertedBean.setSigns(getSigns());
            convertedBean.setIndex(getIndex());
            convertedBean.setUpdate(isUpdate());
            convertedBean.setDetail(getDetail());
            convertedBean.setDownloadtime(getDownloadtime());
            convertedBean.setSubtype(getSubtype());
            convertedBean.setMarketname(getMarketname());
        }
        return convertedBean;
    }

}
