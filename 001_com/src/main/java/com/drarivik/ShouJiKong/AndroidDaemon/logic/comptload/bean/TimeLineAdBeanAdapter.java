/*
 * Exposes an object of unknown type as ITimeLineAdBean by calling its same-named public methods
 * through reflection, using getMethod and the invoke helpers inherited from BeanBaseAdapter. Each
 * accessor looks its method up again on every call. Getters turn a null result, or a result of the
 * wrong type, into null for strings and 0 for ints. A target that lacks the method therefore reads
 * as an empty value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

public class TimeLineAdBeanAdapter extends BeanBaseAdapter implements ITimeLineAdBean {
    private ITimeLineAdBean mTimeLineAdBean = null;

    public TimeLineAdBeanAdapter(Object instance){
        super(instance);
    }

    @Override
    public void setPkname(String pkname) {
        methodInvokeForVoid(getMethod("setPkname",String.class),pkname);
    }

    @Override
    public String getPkname() {
        Object result = methodInvokeForReturn(getMethod("getPkname"));
        return result instanceof String ? (String)result : null;
    }

    @Override
    public void setPushTime(String pushtime) {
        methodInvokeForVoid(getMethod("setPushTime",String.class),pushtime);
    }

    @Override
    public String getPushTime() {
        Object result = methodInvokeForReturn(getMethod("getPushTime"));
        return result instanceof String ? (String)result : null;
    }

    @Override
    public void setReportTime(String reporttime) {
        methodInvokeForVoid(getMethod("setReportTime",String.class),reporttime);
    }

    @Override
    public String getReportTime() {
        Object result = methodInvokeForReturn(getMethod("getReportTime"));
        return result instanceof String ? (String)result : null;
    }

    @Override
    public int getStartIndex() {
        Object result = methodInvokeForReturn(getMethod("getStartIndex"));
        return result instanceof Integer ? (Integer)result : 0;
    }

    @Override
    public void setStartIndex(int startindex) {
        // Looked up with int.class, so the target must declare a primitive int parameter; a setter
        // that takes Integer would not match.
        methodInvokeForVoid(getMethod("setStartIndex",int.class),startindex);
    }

    @Override
    public int getAppId() {
        Object result = methodInvokeForReturn(getMethod("getAppId"));
        return result instanceof Integer ? (Integer)result : 0;
    }

    @Override
    public void setAppId(int appid) {
        methodInvokeForVoid(getMethod("setAppId",int.class),appid);
    }

    @Override
    public ITimeLineAdBean clone() {
        // The copy is built once and cached in mTimeLineAdBean. Later calls return that same
        // TimeLineAdBean even if the wrapped object has changed since, and every caller shares it.
        if(mTimeLineAdBean == null){
            mTimeLineAdBean = new TimeLineAdBean();
            mTimeLineAdBean.setAppId(getAppId());
            mTimeLineAdBean.setStartIndex(getStartIndex());
            mTimeLineAdBean.setPkname(getPkname());
            mTimeLineAdBean.setPushTime(getPushTime());
            mTimeLineAdBean.setReportTime(getReportTime());
        }
        return mTimeLineAdBean;
    }
}
