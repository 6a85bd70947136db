package com.cleanmaster.activitymanagerhelper;

import android.app.ActivityManager;

/**
 * Stand-in for CleanMaster's copy of a running process entry (outside code): the fields the market
 * reads, taken from the system's ActivityManager.RunningAppProcessInfo.
 */
public class RunningAppProcessInfo {
	public String processName;
	public int pid;
	public int uid;
	public int importance;
	public String[] pkgList;

	public RunningAppProcessInfo(ActivityManager.RunningAppProcessInfo info) {
		processName = info.processName;
		pid = info.pid;
		uid = info.uid;
		importance = info.importance;
		pkgList = info.pkgList != null ? info.pkgList : new String[0];
	}
}
