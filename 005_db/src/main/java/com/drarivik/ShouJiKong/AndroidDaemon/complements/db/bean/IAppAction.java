package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * One recorded app action (install, uninstall, launch...) as the plug-in sees it.
 */
public interface IAppAction {
	IAppAction clone();

	String getPackageName();

	String getName();

	int getVersionCode();

	int getAction();

	long getActiveTime();

	long getActiveDate();

	boolean isSjkAction();
}
