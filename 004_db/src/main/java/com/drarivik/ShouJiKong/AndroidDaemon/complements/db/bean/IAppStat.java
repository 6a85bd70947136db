/*
 * Accessor contract for per-package usage statistics, implemented by the plain AppStat and by
 * AppStatConvert, which forwards to another object. clone returns an IAppStat, so either
 * implementation can hand back an AppStat copy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * 应用统计类的信息
 *
 */
public interface IAppStat {
	public String getPackageName();

	public void setPackageName(String packageName);

	public int getRunTimes();

	public void setRunTimes(int runTimes);

	public long getTotalTime();

	public void setTotalTime(long totalTime);

	public long getRunDate();
	
	public void setRunDate(long runDate);

	public String getName();

	public void setName(String name);

	public long getBeginTime() ;

	public void setBeginTime(long beginTime);

	public long getRunOneTime();

	public void setRunOneTime(long runOneTime) ;

	public String getVerCode();

	public void setVerCode(String verCode);

	public long getFirstTime();

	public void setFirstTime(long firstTime);

    public IAppStat clone();
}
