/*
 * Dispatches the scheduler's alarm broadcasts and connectivity changes. An alarm for a networked
 * job runs that job only when a connection is up, and the notification-info check also needs
 * Wi‑Fi. Otherwise it sets a "when_net_work" flag and re-arms no alarm, so the job waits. A later
 * connectivity broadcast with a network up clears each set flag and posts a retry on the
 * scheduler's main-thread handler 5 s later. The video scan alarm skips all of this and always
 * calls its IfDue method.
 */
package com.drarivik.transfer.transfer.albumupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.drarivik.transfer.common.utils.NetWorkConnectUtil;

class ScheduleReceiver extends BroadcastReceiver {
	final AlarmScheduler scheduler;

	ScheduleReceiver(AlarmScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (AlarmScheduler.ALBUM_CLASSIFY_ALARM.equals(action)) {
			if (NetWorkConnectUtil.isNetworkAvailable(context)) {
				scheduler.updateAlbumClassifyIfDue();
			} else {
				// In this offline branch no alarm is re-armed; the job waits until the
				// connectivity branch below finds this flag.
				scheduler.setFlag(
						"need_update_album_classify_when_net_work", true);
			}
		} else if (AlarmScheduler.NOTIFICATION_CHECK_ALARM.equals(action)) {
			// This check needs both a connection and Wi‑Fi; being on mobile data alone sets the
			// flag instead.
			if (NetWorkConnectUtil.isNetworkAvailable(context)
					&& NetWorkConnectUtil.isWifiConnected(context)) {
				scheduler.updateNotificationInfoIfDue();
			} else {
				scheduler
						.setFlag("need_check_notification_update_info_when_net_work",
								true);
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (NetWorkConnectUtil.isNetworkAvailable(context)) {
				if (scheduler
						.getFlag("need_update_album_classify_when_net_work")) {
					// The flag is cleared before the retry is posted, so repeated connectivity
					// broadcasts do not post the same retry twice.
					scheduler.setFlag(
							"need_update_album_classify_when_net_work", false);
					scheduler.handler.postDelayed(new AlbumClassifyRetry(this),
							5000);
				}
				// The notification-info retry waits for Wi‑Fi; on any other network its flag stays
				// set for a later broadcast.
				if (NetWorkConnectUtil.isWifiConnected(context)) {
					if (scheduler
							.getFlag("need_check_notification_update_info_when_net_work")) {
						scheduler
								.setFlag(
										"need_check_notification_update_info_when_net_work",
										false);
						scheduler.handler.postDelayed(
								new NotificationInfoRetry(this), 5000);
					}
				}
				if (scheduler
						.getFlag("need_check_wake_up_setting_when_net_work")) {
					scheduler
							.setFlag("need_check_wake_up_setting_when_net_work",
									false);
					scheduler.handler.postDelayed(
							new WakeUpSettingRetry(this), 5000);
				}
			}
		} else if (AlarmScheduler.VIDEO_SCAN_ALARM.equals(action)) {
			scheduler.scanVideoMediaIfDue();
		}else if (AlarmScheduler.ACTION_SCHEDULE_CHECK_WAKE_UP_SETTING.equals(action)) {
			if (NetWorkConnectUtil.isNetworkAvailable(context)) {
				scheduler.checkWakeUpSettingIfDue();
			}else {
				scheduler.setFlag("need_check_wake_up_setting_when_net_work", true);
			}
		}
	}
}
