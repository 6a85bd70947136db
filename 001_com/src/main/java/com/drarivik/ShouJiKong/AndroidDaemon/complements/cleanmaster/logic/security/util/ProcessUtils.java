/*
 * Stops an app package's processes. kill first stops every service component listed on the
 * process. It then queues an asynchronous force-stop on a shared queue when the process is
 * unprotected, the SDK level is above Eclair MR1 and root is available; otherwise it calls
 * ActivityManager.restartPackage. killSystem always takes the restartPackage path.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.security.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.ComptApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.ProcessModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.security.malware.ForceStopPkgQueue;

public class ProcessUtils {
	@SuppressWarnings("unused")
	private static final String tag = "ProcessUtils";
	private Context mCtx;
	private int mSdkLevel;
	private ActivityManager mAtyMgr;

	public ProcessUtils() {
		mCtx = ComptApplication.mContext;
		// SDK is the level as a string, parsed once here so kill can compare it with version
		// codes.
		mSdkLevel = Integer.parseInt(Build.VERSION.SDK);
		mAtyMgr = (ActivityManager)mCtx.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public void kill(ProcessModel processInfo) {
		
		// 先停止该进程的服务
		if (processInfo.getServComponentList() != null) {
			for (ComponentName com : processInfo.getServComponentList()) {
				Intent i = new Intent();
				i.setComponent(com);
				// A failure on one service is printed and skipped, so the remaining services and
				// the kill step still run.
				try {
					ComptApplication.mContext.stopService(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Conditions short-circuit, so checkRoot only runs for unprotected processes on SDK levels
		// above Eclair MR1.
		if (!processInfo.isProtected() && mSdkLevel > Build.VERSION_CODES.ECLAIR_MR1 && ComptApplication.getInstance().getRootManager().checkRoot()) {
			ForceStopPkgQueue fspQueue = ForceStopPkgQueue.getInstance();
			fspQueue.asyncForceStopPackage(processInfo.getPkgName());
		} else {
			restartPackageUtils(processInfo.getPkgName());
		}
	}

	public void killSystem(String packageName) {
		restartPackageUtils(packageName);
	}

	private void restartPackageUtils(String packageName) {
		// A SecurityException is printed and swallowed, so callers get no sign of failure.
		try {
			mAtyMgr.restartPackage(packageName);
		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}
}
