/*
 * Contract for an exam tip's text, level, used and total memory, and SD card and phone storage
 * info. ExamTip implements it; available memory and percentage are not declared here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean;

public interface IExamTip {

	String getTitle();

	void setTitle(String title);
	
	String getDes();
	
	void setDes(String des);
	
	String getBtnName();
	
	void setBtnName(String btnName);
	
	int getLevel();
	
	void setLevel(int level);
	
	long getUsedMem();
	
	void setUsedMem(long usedMem);
	
	long getTotalMem();
	
	void setTotalMem(long totalMem);
	
	StorageInfo getSdcardInfo();
	
	void setSdcardInfo(StorageInfo sdcardInfo);
	
	StorageInfo getPhoneInfo();
	
	void setPhoneInfo(StorageInfo phoneInfo);
	
}
