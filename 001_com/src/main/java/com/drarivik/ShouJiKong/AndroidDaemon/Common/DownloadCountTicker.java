/*
 * Flashes a ticker notification showing how many downloads are active. When the count is positive,
 * it posts a notification under id 253, waits 300 ms, then cancels it, so mostly the ticker text
 * is seen. Exceptions are logged and swallowed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Notification;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;

final class DownloadCountTicker implements Runnable {
	@Override
	public void run() {
		try {
			final int count = DownloadManager.getInstance()
					.getActiveDownloadCount();
			if (count > 0) {
				final Notification notification = new Notification();

				notification.icon = DrawableRes.notification_icon;
				notification.tickerText = DaemonApplication.mContext.getString(
						StringRes.notification_ticker_count,
						count);
				// FLAG_ONLY_ALERT_ONCE keeps a repost under the same id from alerting again.
				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

				notification.setLatestEventInfo(DaemonApplication.mContext, null, null, null);

				NotificationUtil.postNotification(notification, 253);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Logger.d("NotificationUtil", "" + e.getMessage());
				}
				// The cancel still runs after an interrupted sleep, because that exception is
				// caught locally.
				NotificationUtil.cancelNotification(253);
			}
		} catch (Exception e) {
			Logger.d("NotificationUtil", "" + e.getMessage());
		}
	}
}
