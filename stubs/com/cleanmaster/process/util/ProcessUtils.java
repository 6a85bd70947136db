package com.cleanmaster.process.util;

import android.content.Context;

import com.cleanmaster.activitymanagerhelper.RunningAppProcessInfo;
import com.cleanmaster.base.util.ProcessHelper;

import java.util.List;

/**
 * Stand-in for CleanMaster's process utilities (outside code): the running processes.
 */
public class ProcessUtils {
	public static List<RunningAppProcessInfo> getRunningAppProcesses(Context context) {
		return ProcessHelper.getRunningAppProcesses(context);
	}
}
