package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.jsonbean;

/**
 * 锁屏省电JSON的App信息Bean
 *
 */
public class PowerSaveJsonAppInfo {
	
	private String pkgName = null;
	private int select = 0;
	private long lastCleanTime = 0;
	
	public void setPkgName(String packageName) {
		this.pkgName = packageName;
	}
	
	public String getPkgName() {
		return this.pkgName;
	}
	
	public void setSelect(int selectedState) {
		this.select = selectedState;
	}
	
	public int getSelect() {
		return this.select;
	}
	
	public void setLastCleanTime(long lastCleanTime) {
		this.lastCleanTime = lastCleanTime;
	}
	
	public long getLastCleanTime() {
		return this.lastCleanTime;
	}
	
}
