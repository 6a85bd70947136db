/*
 * Sets up repeating broadcast alarms and dispatches them when they fire. scheduleRepeating builds
 * a PendingIntent to AlarmUpdateReceiver carrying a fixed action and the request code, cancels any
 * alarm for that intent and sets a new one. onAlarm checks the action and routes by request code:
 * 1 starts a memory scan, 2 only logs, and other codes are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.MemScanSchedule;

// 定时器工具类
public class AlarmScheduler {

	// 内存扫描通知定时
	public static void startMemScanSchedule(Context context) {
		MemScanSchedule.startSchedule(context);
	}

	// 重复定时
	public static void scheduleRepeating(Context context, long triggerTime,
			long repeatTime, boolean exactly, int requestCode, String logTag) {
		String action = "sjk.ACTION_NOTIFICATION_SCHEDULE";
		Intent intent = new Intent(context, AlarmUpdateReceiver.class);
		intent.setAction(action);
		intent.putExtra("requestcode", requestCode);

		// The request code is both the PendingIntent code and an extra, so each code has its own
		// alarm and onAlarm can tell them apart.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
				requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

		long start = System.currentTimeMillis();
		// RTC_WAKEUP wakes the device when the alarm fires; plain RTC waits until the device is
		// awake anyway.
		int type = AlarmManager.RTC_WAKEUP;
		if (!exactly) {
			type = AlarmManager.RTC;
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
		// The first trigger comes triggerTime milliseconds from now and then repeats every
		// repeatTime.
		alarmManager.setRepeating(type, start + triggerTime, repeatTime,
				alarmIntent);

		String str = "startRepeatAlarmReceiver";
		Logger.e(logTag, str);
	}

	// 定时器响应处理
	public static void onAlarm(Context context, Intent intent) {
		// Does nothing while DaemonApplication.mContext is not yet set.
		if (null == context || null == intent
				|| null == DaemonApplication.mContext) {
			return;
		}

		// 获取动作
		String action = intent.getAction();
		if (null == action
				|| !action.equals("sjk.ACTION_NOTIFICATION_SCHEDULE")) {
			return;
		}
		// A missing extra reads as 0, which falls to the default case.
		int requestCode = intent.getIntExtra("requestcode", 0);

		switch (requestCode) {
		case 1: {
			// 内存扫描检测定时器
			MemScanSchedule.getInstance(context).startScan();
			Logger.e("NotificationPopScheduleTask",
					String.valueOf("REQUEST_CODE_SCAN_DETECT"));
		}
			break;
		case 2: {
			Logger.e("NotificationPopScheduleTask",
					String.valueOf("REQUEST_CODE_INSTALL_PACKAGE"));
		}
			break;
		default:
			break;
		}

		String str = "startRepeatAlarmReceiver";
		Logger.e("NotificationPopScheduleTask", str);
	}
}
