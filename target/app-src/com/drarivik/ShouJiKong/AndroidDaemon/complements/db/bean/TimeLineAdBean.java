package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Plain in-memory holder. Push and report times are kept as the strings given.
 */
public class TimeLineAdBean implements ITimeLineAdBean{

	private final static String TAG="TimeLineAdBean";
	
	private String mPkname;
	private String mPushTime;
	private String mReportTime;
	private int mStartIndex;
	private int mAppId;
	
	public TimeLineAdBean(){
		
	}
	
	public TimeLineAdBean(int id,int start,String pkname,String push_time,String report_time){
		mAppId=id;
		mStartIndex=start;
		mPkname=pkname;
		mPushTime=push_time;
		mReportTime=report_time;
	}
	
	@Override
	public void setPkname(String pkname) {
		mPkname=pkname;
	}

	@Override
	public String getPkname() {
		return mPkname;
	}

	@Override
	public void setPushTime(String time) {
		mPushTime=time;
	}

	@Override
	public String getPushTime() {
		return mPushTime;
	}

	@Override
	public void setReportTime(String report_time) {
		mReportTime=report_time;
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
	public void setStartIndex(int index) {
		mStartIndex=index;
		
	}

	@Override
	public int getAppId() {
		return mAppId;
	}

	@Override
	public void setAppId(int appId) {
		mAppId=appId;
	}

	@Override
	public TimeLineAdBean clone() {
		  TimeLineAdBean tAdBean=new TimeLineAdBean();
	      tAdBean.mAppId=mAppId;
          tAdBean.mPkname=mPkname;
          tAdBean.mStartIndex=mStartIndex;
          tAdBean.mPushTime=mPushTime;
          tAdBean.mReportTime=mReportTime;
		  return tAdBean;
	}
}
