package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Start and end bounds of a date range for querying app run data.
 */
public interface IAppRunDataQuery {
	public long getStartDate();
	public void setStartDate(long startDate);
	public long getEndDate();
	public void setEndDate(long endDate);
	
}
