package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.ConditionVariable;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.RunningAppsUtil;
import com.drarivik.ShouJiKong.service.apprundb.AppRunStatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the foreground runs of apps for the app-run statistics: StatTimerThread scans the
 * foreground app while the screen is on; a run ends when another app comes to the front or the
 * screen goes off, and finished runs (one run with its length each) are saved to the app-run table
 * when the thread records them and when the screen goes off.
 */
public class AppRunStatMonitor {
	private static AppRunStatMonitor instance;

	final ConditionVariable screenCondition = new ConditionVariable(true);
	private final Context context;
	private final List<AppStat> finishedRuns = new ArrayList<AppStat>();
	private String topPackage;
	private long topSince;
	private StatTimerThread thread;

	private AppRunStatMonitor(Context context) {
		this.context = context;
	}

	/** One monitor per application context (a new context is a restarted app in the same VM). */
	public static synchronized AppRunStatMonitor getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new AppRunStatMonitor(context);
		}
		return instance;
	}

	public synchronized void start() {
		if (thread != null) {
			return;
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					screenCondition.open();
				} else {
					screenCondition.close();
					switchTo(null);
					recordRunTimes();
				}
			}
		}, filter);
		thread = new StatTimerThread(this);
		thread.start();
	}

	void scanRunningApps() {
		List<String> running = RunningAppsUtil.getRunningPackages(context);
		switchTo(running.isEmpty() ? null : running.get(0));
	}

	private synchronized void switchTo(String pkg) {
		if (pkg == null ? topPackage == null : pkg.equals(topPackage)) {
			return;
		}
		long now = System.currentTimeMillis();
		if (topPackage != null) {
			AppStat run = new AppStat(topPackage, topPackage, topSince, now - topSince);
			run.setRunTimes(1);
			run.setDate(DateUtils.todayAsLong());
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(topPackage, 0);
				run.setName(String.valueOf(context.getPackageManager().getApplicationLabel(info)));
				run.setIsSystemApp((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
			} catch (PackageManager.NameNotFoundException gone) {
			}
			finishedRuns.add(run);
		}
		topPackage = pkg;
		topSince = now;
	}

	void recordRunTimes() {
		List<AppStat> runs;
		synchronized (this) {
			runs = new ArrayList<AppStat>(finishedRuns);
			finishedRuns.clear();
		}
		for (AppStat run : runs) {
			AppRunStatManager.getInstance().saveAppStat(new CAppStat(run));
		}
	}
}
