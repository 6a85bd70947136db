/*
 * Reports the package names of apps currently shown on screen. On KitKat and earlier it reads the
 * top activity of the single most recent task. On later releases it goes through running processes
 * and keeps those that pass four checks: a reflected flags bit, importanceReasonCode 0, a
 * reflected processState of 2 (Lollipop+), and foreground or visible importance. The
 * ActivityManager and the reflected Field handles are cached in statics after their first lookup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取活动进程。
 */
public class RunningAppsUtil {

	private final static ComponentName recentsComponent = new ComponentName("com.android.systemui", "recents.RecentsActivity");
	/**
	 * Set once by initActivityManager and reused on every later call.
	 */
	private static ActivityManager activityManager = null;
	/**
	 * Looked up lazily by getProcessFlags and kept for later calls.
	 */
	private static Field flagsField;
	private static Field processStateField = null;

	/**
	 * 获取活动进程
	 * 
	 * @param context	上下文参数
	 * @return
	 */
	public static List<String> getRunningPackages(Context context) {
		initActivityManager(context);

		List<String> runningList = new ArrayList<String>();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			List<ActivityManager.RunningTaskInfo> lstRuningTask = activityManager.getRunningTasks(1);
			if (lstRuningTask != null && lstRuningTask.size() > 0) {
				for (ActivityManager.RunningTaskInfo info : lstRuningTask) {
					runningList.add(info.topActivity.getPackageName());
				}
			}
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			List<ComponentName> runPackages = getRunningComponents(activityManager);
			if (runPackages != null && runPackages.size() > 0) {
				for (ComponentName component : runPackages) {
					runningList.add(component.getPackageName());
				}
			}
		}

		return runningList;
	}

	/**
	 * 初始化ActivityManager引用
	 * 
	 * @param context	上下文参数
	 */
	private synchronized static void initActivityManager(Context context) {
		if (activityManager == null) {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
	}

	/**
	 * 获得运行中的进程信息
	 * @param am
	 * @return
	 */
	private static List<ComponentName> getRunningComponents(ActivityManager am) {
		List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();

		if (processList == null || processList.size() <= 0) {
			return null;
		}

		List<ComponentName> runningPackages = new ArrayList<ComponentName>();
		for (RunningAppProcessInfo procInfo : processList) {
			// Tests bit value 4 of the reflected flags; when the field cannot be read,
			// getProcessFlags returns 4, so the test passes.
			boolean isForegroundProc = (getProcessFlags(procInfo) & 4) > 0;
			boolean isVisible = isForegroundProc && (procInfo.importanceReasonCode == 0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// getProcessState returns 3 when the field cannot be read, which excludes the
				// process here.
				isVisible = isVisible && (getProcessState(procInfo) == 2);
			}

			if (isVisible) {
				// 100 and 200 are RunningAppProcessInfo.IMPORTANCE_FOREGROUND and
				// IMPORTANCE_VISIBLE.
				if ((procInfo.importance == 100 || procInfo.importance == 200)) {
					String pkgName = procInfo.processName;
					if (procInfo.pkgList != null && procInfo.pkgList.length > 0) {
						// On HTC devices the settings process keeps its process name rather than
						// the first name in pkgList.
						if (SystemInfo.isHtc()
								&& procInfo.processName.toLowerCase().equals("com.android.settings")) {
							;
						} else {
							pkgName = procInfo.pkgList[0];
						}
					}
					runningPackages.add(new ComponentName(pkgName, pkgName));
				}
			}
		}

		return runningPackages;
	}

	/**
	 * 获取进程标志
	 * 
	 * @param procInfo	运行进程信息
	 * @return
	 */
	private static int getProcessFlags(RunningAppProcessInfo procInfo) {
		int flags = 4;
		try {
			if (procInfo != null) {
				if (flagsField == null) {
					flagsField = RunningAppProcessInfo.class.getDeclaredField("flags");
				}
				if (flagsField != null) {
					flags = flagsField.getInt(procInfo);
				}
			}
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
		return flags;
	}

	/**
	 * 获取进程处理状态 
	 * 
	 * @param procInfo	运行进程信息
	 * @return
	 */
	private static int getProcessState(RunningAppProcessInfo procInfo) {
		int state = 3;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (processStateField == null) {
				try {
					processStateField = RunningAppProcessInfo.class
							.getDeclaredField("processState");
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}

			if (procInfo != null && processStateField != null) {
				try {
					state = processStateField.getInt(procInfo);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} else {
			state = 2;
		}
		return state;
	}

	/**
	 * 检查应用程序是否安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

}
