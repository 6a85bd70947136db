package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public interface ITimeLineAdBean {

	public void setAppId(int appId);

	public int getAppId();
	
	public void setPushTime(String pushTime);

	public String getPushTime();

	public void setReportTime(String reportTime);

	public String getReportTime();

	public void setPkname(String pkname);

	/**
	 * The package name is the row key in timeline_ad. TimeLineAdAdapter skips beans where it is
	 * null or empty.
	 */
	public String getPkname();

	public void setStartIndex(int startIndex);

	public int getStartIndex();

	public ITimeLineAdBean clone();
}
