package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * One count of the SMS-function use statistics as the host hands it to the db component: the
 * function, how often it was used and when.
 */
public interface ISmsFunUseDataItem {
	int getmFunType();

	void setmFunType(int funType);

	int getmUseNum();

	void setmUseNum(int useNum);

	long getmTime();

	void setmTime(long time);
}
