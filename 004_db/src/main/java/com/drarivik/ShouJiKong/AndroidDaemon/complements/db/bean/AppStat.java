/*
 * Holds usage statistics for one package: run count, total use time, last and first use, and the
 * start and length of a single run. Its fields are public and also exposed through the IAppStat
 * getters and setters. clone builds a new AppStat by copying all nine fields through those
 * setters, so changes to the copy do not touch this object.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public class AppStat implements IAppStat{
    public String packageName;	//程序包名
    public int runTimes;		//运行次数
    public long totalTime;		//使用总时间
    public long runDate;		//最后一次使用时间
    public String name;		//应用名称
    public long beginTime;		//开始时间
    public long runOneTime;		//单次运行时间
    public String verCode;		//包的版本号
    public long firstTime;		//首次使用时间

	public AppStat(){ 	
    }
   
    /**
     * Each constructor fills only its listed fields; every other field keeps its default of null
     * or 0, so after this one runDate, beginTime and firstTime are all 0.
     */
    public AppStat(String packageName, int runTimes,long totalTime){
        this.packageName=packageName;
        this.runTimes=runTimes;
        this.totalTime=totalTime;
    }
    
    public AppStat(String packageName, String name,long beginTime,long runOneTime){
        this.packageName=packageName;
        this.name=name;
        this.beginTime=beginTime; 
        this.runOneTime=runOneTime;
    }  
    
    public AppStat(String packageName, int runTimes,long totalTime,long firstTime){
        this.packageName=packageName;
        this.runTimes=runTimes;
        this.totalTime=totalTime;
        this.firstTime=firstTime;
    }
    
	@Override
	public String toString(){
		return "AppStat [packageName=" + packageName + ", runTimes=" + runTimes
				+ ", totalTime=" + totalTime + ", runDate=" + runDate
				+ ", firstTime=" + firstTime + ", name=" + name + "]";
	}
	
	//getter and setter methods
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getRunTimes() {
		return runTimes;
	}

	public void setRunTimes(int runTimes) {
		this.runTimes = runTimes;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public long getRunDate() {
		return runDate;
	}
	
	public void setRunDate(long runDate) {
		this.runDate = runDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getRunOneTime() {
		return runOneTime;
	}

	public void setRunOneTime(long runOneTime) {
		this.runOneTime = runOneTime;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public long getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}

	@Override
	public IAppStat clone() {
		IAppStat result = new AppStat();
		result.setPackageName(packageName);
		result.setRunTimes(runTimes);
		result.setTotalTime(totalTime);
		result.setName(name);
		result.setRunDate(runDate);
		result.setBeginTime(beginTime);
		result.setRunOneTime(runOneTime);
		result.setVerCode(verCode);
		result.setFirstTime(firstTime);
		
		return result;
	}
	
}
