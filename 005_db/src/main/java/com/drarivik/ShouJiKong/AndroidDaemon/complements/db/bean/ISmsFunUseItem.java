package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * One use count of an SMS-filter function on one day, as the plug-in sees it.
 */
public interface ISmsFunUseItem {
	ISmsFunUseItem clone();

	int getmFunType();

	int getmUseNum();

	long getmTime();
}
