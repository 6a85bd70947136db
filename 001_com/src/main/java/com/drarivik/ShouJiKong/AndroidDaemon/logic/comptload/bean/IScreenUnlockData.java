package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * Screen unlock statistics keyed by date and hour, with an int flag showing whether the row was
 * reported.
 */
public interface IScreenUnlockData {

	// 解锁日期
	long getUnlockDate();

	void setUnlockDate(long date);
	
	// 当前小时数
	int getUnlockHour();

	void setUnlockHour(int unlockHour);
	
	// 当前小时的保留字段
	int getUnlockDuration();

	void setUnlockDuration(int unlockDuration);

	// 当前小时解锁次数
	int getUnlockCount();

	void setUnlockCount(int unlockCount);
		
	//是否上报状态
	int getIsReport();
	void setIsReport(int isReport);
	
	 // 精灵运行时长
    int getSjkRunDuration();
    void setSjkRunDuration(int sjkRunDuration);
    
    //复制此项
	public IScreenUnlockData clone();
}
