package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Usage statistics for one package: run counts, run durations, and first and daily start times.
 */
public interface IAppStat {
	// 软件包名
	String getPackageName();

	void setPackageName(String packageName);

	// 应用程序日期
	long getDate();

	void setDate(long datetime);
	
	// 应用程序运行一次的时间
	long getRunOneTime();

	void setRunOneTime(long startTime);
	
	// 应用程序每天总运行次数
	int getRunTimes();

	void setRunTimes(int count);
		
	// 应用程序运行一天的时间
	long getRunDate();

	void setRunDate(long startTime);

	// 应用程序每天的开始运行时间
	long getBeginTime();

	void setBeginTime(long startTime);
	
	// 第一次运行时间
	long getFirstTime();

	void setFirstTime(long startTime);
	
	// 软件名称
	public String getName();

	public void setName(String name);
	
	public String getVerCode();

	public void setVerCode(String verCode);
	
	/**
	 * This flag is returned as an int rather than a boolean.
	 */
	public int isStarApp();
	public void setIsStarApp(int on);
	
	public int isSystemApp() ;

	public void setIsSystemApp(int isSystemApp) ;
	
	public long getTotalTime();

	public void setTotalTime(long startTime);
	
	/**
	 * The copy is typed as the interface.
	 */
	public IAppStat clone();
}
