package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;

import java.io.Serializable;

/**
 * 每个应用的启动次数与运行时长的统计
 * 
 */

public class AppStat implements IAppStat, Serializable {
	/**
	 * 包名
	 */
	public String packageName;

	/**
	 * 应用启动的次数
	 */
	public int runTimes;;

	/**
	 * 正在运行、目前已经运行的时间
	 */
	public long totalTime;

	/**
	 * 上次启动时间
	 */
	public long runDate;

	/**
	 * 应用首次启动时间
	 */
	public long firstTime;

	/**
	 * 应用名称
	 */
	public String name;

	/*
	 * 正在运行的应用一次性启动的时间
	 */
	public long beginTime;
	public long runOneTime;
	/**
	 * verCode, isSystemApp, isStarApp and date are assigned by no constructor, only by setters,
	 * direct field access or clone.
	 */
	public String verCode;
	/**
	 * Stored as an int rather than a boolean, so any value other than 0 passes through unchanged.
	 */
	public int isSystemApp;
	public int isStarApp;
	public long date;

	public AppStat() {

	}

	/**
	 * Every field this constructor does not take keeps its default of 0 or null.
	 */
	public AppStat(String packageName, int runTimes, long totalTime) {
		this.packageName = packageName;
		this.runTimes = runTimes;
		this.totalTime = totalTime;
	}

	/**
	 * Sets beginTime and runOneTime but leaves runTimes and totalTime at 0.
	 */
	public AppStat(String packageName, String name, long beginTime,
			long runOneTime) {
		this.packageName = packageName;
		this.name = name;
		this.beginTime = beginTime;
		this.runOneTime = runOneTime;
	}

	/**
	 * Same as the three-argument counting form, plus firstTime.
	 */
	public AppStat(String packageName, int runTimes, long totalTime,
			long firstTime) {
		this.packageName = packageName;
		this.runTimes = runTimes;
		this.totalTime = totalTime;
		this.firstTime = firstTime;
	}

	@Override
	public String toString() {
		// Lists only six fields; beginTime, runOneTime, verCode, the two flags and date are left
		// out.
		return "AppStat [packageName=" + packageName + ", runTimes="
				+ runTimes + ", totalTime=" + totalTime + ", runDate="
				+ runDate + ", firstTime=" + firstTime + ", name=" + name + "]";
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public int getRunTimes() {
		return runTimes;
	}

	@Override
	public void setRunTimes(int runTimes) {
		this.runTimes = runTimes;
	}

	@Override
	public long getTotalTime() {
		return totalTime;
	}

	@Override
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	@Override
	public long getRunDate() {
		return runDate;
	}

	@Override
	public void setRunDate(long runDate) {
		this.runDate = runDate;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public long getBeginTime() {
		return beginTime;
	}

	@Override
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	@Override
	public long getRunOneTime() {
		return runOneTime;
	}

	@Override
	public void setRunOneTime(long runOneTime) {
		this.runOneTime = runOneTime;
	}

	@Override
	public String getVerCode() {
		return verCode;
	}

	@Override
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	@Override
	public long getFirstTime() {
		return firstTime;
	}

	@Override
	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}

	@Override
	public int isSystemApp() {
		return isSystemApp;
	}

	@Override
	public void setIsSystemApp(int isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	@Override
	public int isStarApp() {
		return isStarApp;
	}

	@Override
	public void setIsStarApp(int isStarApp) {
		this.isStarApp = isStarApp;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public IAppStat clone() {
		// Copies all twelve fields into a new instance; the String fields are shared, not
		// duplicated, since String is immutable.
		AppStat cloneBean = new AppStat();
		cloneBean.packageName = this.packageName;
		cloneBean.runTimes = this.runTimes;
		cloneBean.totalTime = this.totalTime;
		cloneBean.name = this.name;
		cloneBean.runDate = this.runDate;
		cloneBean.beginTime = this.beginTime;
		cloneBean.runOneTime = this.runOneTime;
		cloneBean.verCode = this.verCode;
		cloneBean.firstTime = this.firstTime;
		cloneBean.isStarApp = this.isStarApp;
		cloneBean.isSystemApp = this.isSystemApp;
		cloneBean.date = this.date;
		return cloneBean;
	}
}
