package com.drarivik.ShouJiKong.service.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;

import java.util.List;

/**
 * The daemon's ongoing download notification: one download's progress and speed, or the names of
 * all queued and running downloads; it is removed when nothing is left.
 */
class DownloadNotificationManager {
	static final int NOTIFICATION_ID = 0x5d0;
	private static final String CHANNEL = "download";

	void showProgress(DownloadInfo info, String speedText) {
		Context context = DaemonApplication.mContext;
		String title = context.getString(StringRes.downloading_title, info.getAppname());
		post(builder(context).setContentTitle(title).setContentText(info.getProgress() + "%  " + speedText)
				.setProgress(100, info.getProgress(), false));
	}

	void updatePendingNames(List<String> names) {
		Context context = DaemonApplication.mContext;
		if (names.isEmpty()) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
			return;
		}
		post(builder(context).setContentTitle(context.getString(StringRes.downloading_title, String.valueOf(names.size())))
				.setContentText(TextUtils.join(", ", names)));
	}

	private Notification.Builder builder(Context context) {
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(DrawableRes.ic_notify_downloading)
				.setOngoing(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(CHANNEL);
		}
		return builder;
	}

	private void post(Notification.Builder builder) {
		((NotificationManager) DaemonApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFICATION_ID, builder.build());
	}
}
