package com.drarivik.ShouJiKong.AndroidDaemon.daemon;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunStatMonitor;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ComptDexLoad;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpdateAlarm;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.keepalive.TransparentActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.cloudcfg.CloudConfigUpdater;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.PowerSaveManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify.AlarmScheduler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.usage.UsageMonitor;

/**
 * The market's part of the app start in the daemon process: the network state and db component,
 * plug-in updates, the upgrade and cloud-config alarms, the memory-scan schedule, push with its
 * keep-alive, the unlock, usage and screen monitors, the active report and the service watchdog.
 */
public final class DaemonStartup {

	private DaemonStartup() {
	}

	public static void start(Context context) {
		ConnectionChangedReceiver.registReceiver();
		ConnectionChangedReceiver.initNetType(context);
		PushPreferences.init();
		DbInvokeManager.getInstance();
		ComptDexLoad.getInstance();
		UpdateAlarm.scheduleUpdateAlarm(context);
		CloudConfigUpdater.registerNetworkListener(context);
		AlarmScheduler.startMemScanSchedule(context);
		PushService push = PushService.getInstance(context);
		push.start(context);
		push.scheduleKeepAlive();
		ScreenBroadcastReceiver.registerReceiver(context);
		ScreenUnlockManager.getInstance(context).start();
		UsageMonitor.getInstance(context).start();
		AppRunStatMonitor.getInstance(context).start();
		PowerSaveManager.getInstance(context).registerScreenListener();
		TransparentActivity.tryReportActive();
		new DaemonUtil().start(context.getApplicationInfo().sourceDir, context.getPackageName());
	}
}
