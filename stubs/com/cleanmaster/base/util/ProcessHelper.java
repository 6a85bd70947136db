package com.cleanmaster.base.util;

import android.app.ActivityManager;
import android.content.Context;

import com.cleanmaster.activitymanagerhelper.RunningAppProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CleanMaster's process helper (outside code): the running processes as the system's
 * ActivityManager reports them; never null.
 */
public class ProcessHelper {
	public static List<RunningAppProcessInfo> getRunningAppProcesses(Context context) {
		List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am != null ? am.getRunningAppProcesses() : null;
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				list.add(new RunningAppProcessInfo(p));
			}
		}
		return list;
	}
}
