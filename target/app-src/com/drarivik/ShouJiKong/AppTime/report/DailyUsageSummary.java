package com.drarivik.ShouJiKong.AppTime.report;

/**
 * Per-day totals built by AppStatHelper.buildSummary. Fields stay 0 when the day has no data.
 */
public class DailyUsageSummary{
	/** 统计对象的时间*/
	private long timestamp;	
	/** 当天应用使用次数*/	
	private int runCount;
	/** 当天应用使用时长*/
	private int totalMinutes;
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getRunCount() {
		return runCount;
	}
	public void setRunCount(int runCount) {
		this.runCount = runCount;
	}
	public int getTotalMinutes() {
		return totalMinutes;
	}
	public void setTotalMinutes(int totalMinutes) {
		this.totalMinutes = totalMinutes;
	}
	
}
