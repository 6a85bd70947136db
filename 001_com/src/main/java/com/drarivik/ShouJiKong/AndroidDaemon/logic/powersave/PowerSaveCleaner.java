/*
 * Process-wide singleton that force-stops user-selected apps after screen events. scheduleClean
 * cancels any pending CleanTask, then schedules a clean five minutes after screen off, or a
 * near-immediate one on unlock, but only when a screen-off clean has finished since the last
 * scheduling. doClean reads the saved config, kills each selected package that is running and
 * reports the count. For a screen-off clean it also saves the config with fresh clean times and
 * sets the pending flag that the next unlock consumes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import android.app.ActivityManager;
import android.content.Context;

import com.cleanmaster.activitymanagerhelper.RunningAppProcessInfo;
import com.cleanmaster.base.util.ProcessHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver.ScreenEventType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.jsonbean.PowerSaveJsonAppGroupBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.jsonbean.PowerSaveJsonAppInfo;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;

public class PowerSaveCleaner {
	private static PowerSaveCleaner instance = null;
	/**
	 * Set from the first getInstance call; contexts passed later are ignored.
	 */
	private static Context appContext = null;

	private static long screenOffDelayMillis = 5 * 60 * 1000; // 5mins
	/**
	 * Passed to Timer.schedule, so the unlock clean runs 5 ms after scheduling.
	 */
	private static long unlockDelayMillis = 5; // 5 ms

	private CleanTask pendingTask = null;

	private HashSet<String> runningPackages = new HashSet<String>();
	
	/**
	 * Set only by a finished screen-off clean, and cleared by every scheduleClean call and every
	 * unlock clean. It is read and written through synchronized methods because doClean runs on
	 * the timer thread.
	 */
	private boolean cleanPending = false;
	
	private ActivityManager activityManager;
	
	private PowerSaveCleaner(Context context) {
		PowerSaveCleaner.appContext = context;
		
		activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static synchronized PowerSaveCleaner getInstance(Context context) {
		if (instance == null) {
			instance = new PowerSaveCleaner(context);
		}

		return instance;
	}

	public void scheduleClean(ScreenEventType eventType) {
		// At most one clean is pending: a new event cancels the previous timer before anything
		// else happens.
		if (pendingTask != null) {
			pendingTask.cancelTimer();
			pendingTask = null;
		}

		int what = -1;
		long timeout = -1;
		switch (eventType) {
		case Screen_Off:
			what = 1;
			timeout = screenOffDelayMillis;
			break;
		case Screen_Unlock:
			if (isCleanPending()) {
				what = 2;
				timeout = unlockDelayMillis;
			}
			
			break;
		default:
			break;
		}
		
		// Cleared for every event. An unlock consumes the flag here, and a screen-off or any other
		// event discards it.
		setCleanPending(false);
		
		logMessage("startScheduleCleanTask_"+Long.toString(timeout));
		
		// Other events, and an unlock with no pending flag, schedule nothing, though the earlier
		// task has still been cancelled.
		if (timeout != -1 && what != -1){
			pendingTask = new CleanTask(this, what);
			pendingTask.schedule(timeout);
		}
	}

	boolean doClean(int what) {
		boolean flag = false;

		logMessage("doAsyncClean");
		
		if (!PowerSaveDataHelper.getInstance().isUserCfgEnabled()) {
			logMessage("userDoNotClean");
			return flag;
		}

		PowerSaveJsonAppGroupBean bean = PowerSaveDataHelper.getInstance().getSavedBean();
		
		long nCleanTime = System.currentTimeMillis();
		
		int killed = 0;
		loadRunningPackages();
		for (PowerSaveJsonAppInfo userCfgItem : bean.getLockPowerSaveCfg()) {
			// A screen-off clean first resets every item's last clean time, so afterwards only
			// packages killed in this run carry a timestamp.
			if (what == 1) {
				userCfgItem.setLastCleanTime(0);
			}
			
			if (1 == userCfgItem.getSelect()) {
				// Answered from the process snapshot that loadRunningPackages took just above.
				if (isRunning(userCfgItem.getPkgName())) {
					killed++;
					
					forceStopPackage(userCfgItem.getPkgName());
					
					//更新时间
					if (what == 1) {
						userCfgItem.setLastCleanTime(nCleanTime);
					}
				}
			}
		}
		
		PowerSaveReporter.reportClean(what, killed);
		
		// Only screen-off cleans save the bean; unlock cleans change no item and save nothing.
		if (what == 1) {
			PowerSaveDataHelper.getInstance().saveBean(bean);
			
			setCleanPending(true);
 		} else {
 			setCleanPending(false);
 		}
		
		logMessage("end_doAsyncClean_"+Integer.toString(killed));
		
		flag = true;
		
		return flag;
	}

	private synchronized void setCleanPending(boolean flag) {
		cleanPending = flag;
	}
	
	private synchronized boolean isCleanPending() {
		return cleanPending;
	}
	
	// Collects the first package name of every running process
	private void loadRunningPackages() {
		runningPackages.clear();
		
		List<RunningAppProcessInfo> list = ProcessHelper.getRunningAppProcesses(appContext);
		String pkgName = null;
		for (RunningAppProcessInfo processInfo : list) {
			// Processes with an empty package list are skipped, and a process with several
			// packages contributes only the first.
			if (processInfo.pkgList.length != 0) {
				pkgName = processInfo.pkgList[0];
				
				if (pkgName != null) {
					runningPackages.add(pkgName);
				}
			}
		}
	}
	
	private boolean isRunning(String pkgName) {
		// An empty snapshot reports nothing as running, so no package is killed.
		if (runningPackages != null && !runningPackages.isEmpty()) {
			return runningPackages.contains(pkgName);
		}

		return false;
	}
	
    private void killBackgroundProcess(String pkgName) {
        try {
        	activityManager.killBackgroundProcesses(pkgName);
        	logMessage("killProcess_"+pkgName);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    
    private void logMessage(String resID) {
    	Logger.error("PowerSaveCleanTask", resID);
    }
    
    private void forceStopPackage(String packageName)
    {
        try
        {
            // forceStopPackage is looked up and called by reflection. Any failure, such as a
            // missing method or a refused call, falls back to killBackgroundProcesses.
            Method method = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", new Class[]{String.class});
            method.setAccessible(true);
            method.invoke(activityManager, packageName);
            
        	logMessage("forceStopPackage_"+packageName);
        }
        catch(Exception e)
        {
        	killBackgroundProcess(packageName);
        }
    }
}
