package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

public class TimeLineAdBean implements ITimeLineAdBean{
    private static final String TAG = "TimeLineAdBean";
    private String mPkname;
    private String mPushTime;
    private String mReportTime;
    private int mStartIndex;
    private int mAppId;

    /**
     * Leaves the three Strings null and both ints 0 until set.
     */
    public TimeLineAdBean(){}

    /**
     * Arguments run appId, startIndex, then the three Strings, unlike the field order.
     */
    public TimeLineAdBean(int appid, int startindex, String pkname, String pushtime, String reportTime){
        mAppId = appid;
        mStartIndex = startindex;
        mPkname = pkname;
        mPushTime = pushtime;
        mReportTime = reportTime;
    }

    @Override
    public void setPkname(String pkname) {
        mPkname = pkname;
    }

    @Override
    public String getPkname() {
        return mPkname;
    }

    @Override
    public void setPushTime(String pushtime) {
        mPushTime = pushtime;
    }

    @Override
    public String getPushTime() {
        return mPushTime;
    }

    @Override
    public void setReportTime(String reporttime) {
        mReportTime = reporttime;
    }

    @Override
    public String getReportTime() {
        return mReportTime;
    }

    @Override
    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public void setStartIndex(int startindex) {
        mStartIndex = startindex;
    }

    @Override
    public int getAppId() {
        return mAppId;
    }

    @Override
    public void setAppId(int appid) {
        mAppId = appid;
    }

    /**
     * Copies by hand instead of super.clone(), so Cloneable isn't needed. Every field is an int or
     * an immutable String, so the copy shares no mutable state.
     */
    @Override
    public TimeLineAdBean clone(){
        TimeLineAdBean bean = new TimeLineAdBean();
        bean.mAppId = this.mAppId;
        bean.mPkname = this.mPkname;
        bean.mStartIndex = this.mStartIndex;
        bean.mPushTime = this.mPushTime;
        bean.mReportTime = this.mReportTime;
        return bean;
    }
}
