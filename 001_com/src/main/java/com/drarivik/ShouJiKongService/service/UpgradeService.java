/*
 * Runs the self-upgrade version check and tells the user about a new version. onCreate builds a
 * SelfUpgradeManager with the listener below; each onStart asks it for a version check when no
 * notice was recorded yet or the configured number of hours has passed since the last one. The
 * listener starts the download on state 2, reports with byte 0 and posts the new-version notice on
 * state 6, and reports with byte 1 on state 7. triggerAutoSelfUpgrade is the static entry that
 * starts this service, at most once per 12 hours.
 */
package com.drarivik.ShouJiKongService.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.ShouJiKongService.prefs.UpgradePreferences;
import com.drarivik.ShouJiKongService.ui.InstallActivity;
import com.drarivik.ShouJiKongService.ui.commons.NotificationManagerWrapper;
import com.drarivik.ShouJiKongService.upgrade.CheckVersion;
import com.drarivik.ShouJiKongService.upgrade.SelfUpgradeManager;
import com.drarivik.ShouJiKongService.upgrade.SelfUpgradeManager.SelfUpgradeEventListener;
import com.drarivik.common.broadcast.ConnectionChangedReceiver;
import com.drarivik.common.kinfoc.InfocHelper;
import com.drarivik.common.report.ReminderReport;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.LogUtils;
import com.drarivik.common.utils.StringUtils;

public class UpgradeService extends Service
{
	/**
	 * Set to this service in onCreate and used by the listener and notifyNewVersion for strings,
	 * the version code and the pending intent.
	 */
	Context context = null;
	SelfUpgradeManager upgradeManager = null;
	/**
	 * The listener acts only on states 2, 6 and 7 and ignores every other state.
	 */
	private SelfUpgradeEventListener upgradeListener = new SelfUpgradeEventListener()
	{

		@Override
		public void onSelfUpgradeEvent(int state, CheckVersion checkVersion)
		{
			switch (state)
			{

				case 6:
					LogUtils.Logger.debug("KSelfUpgrade", "[UpgradeService] onSelfUpgradeEvent => STATE_DOWNLOAD_END");
					InfocHelper.reportAutoUpdateError(DeviceInfo.getVersionCode(context), (byte) 0);
					notifyNewVersion(context, checkVersion);
					break;

				case 7:
					InfocHelper.reportAutoUpdateError(DeviceInfo.getVersionCode(context), (byte) 1);
					break;

				case 2:
					// Needs the manager field to still be set; onDestroy sets it to null.
					upgradeManager.startToDownLoad();
					break;

			}
		}

		@Override
		public int getType()
		{
			return 3;
		}

	};
	/**
	 * 12 × 60 × 60 × 1000 works out to 43,200,000 ms, the minimum gap between automatic checks in
	 * triggerAutoSelfUpgrade.
	 */
	private static long UPGRADE_INTERVAL_MS = 12 * 60 * 60 * 1000;//12 hour

	@Override
	public void onCreate()
	{
		super.onCreate();
		LogUtils.Logger.debug("KSelfUpgrade", "[UpgradeService] onCreate");
		context = this;
		setForeground(true);
		upgradeManager = new SelfUpgradeManager(context, upgradeListener, null);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtils.Logger.debug("KSelfUpgrade", "[UpgradeService] onDestroy");

		stopForeground(true);

		upgradeManager = null;

	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		long lastUpgradeTime = UpgradePreferences.getInstance().getLastNotifyUpgradeTime();
		int upgradeCheckInterval = UpgradePreferences.getInstance().getCheckNotifyUpdateInterval();
		long currentTime = System.currentTimeMillis();
		// The interval is in hours; casting to long before multiplying avoids int overflow, e.g.
		// 24 hours gives 86,400,000 ms, while 600 hours gives 2,160,000,000, past the int maximum
		// of 2,147,483,647. A stored time of 0 means no notice yet, so the check runs at once.
		if(lastUpgradeTime==0 || (currentTime - lastUpgradeTime ) > (long)upgradeCheckInterval*60*60*1000){
			upgradeManager.sendVersionCheck();
		}
    }

	public static void triggerAutoSelfUpgrade(Context context, String from)
	{
		int networkType = ConnectionChangedReceiver.getNetworkType(context);
		// only checks over Wi-Fi (network type 3)
		if (networkType != 3)
		{
			LogUtils.Logger.warn("KSelfUpgrade", "[UpgradeService] triggerAutoSelfUpgrade from "+from+" => NO WIFI");
			return;
		}
		long currentTime = System.currentTimeMillis();
		long lastUpgradeTime = AppPreferences.getLastAutoSelfUpgrade();

		// Skips only when the gap is positive and under 12 hours: with the last check 6 hours ago
		// the gap is 21,600,000 ms and nothing happens; a gap of 0 or below, as after the clock is
		// set back, lets the check run.
		if (currentTime - lastUpgradeTime < UPGRADE_INTERVAL_MS && currentTime - lastUpgradeTime > 0)
		{
			LogUtils.Logger.debug("KSelfUpgrade", "[UpgradeService] triggerAutoSelfUpgrade from "+from+" => INTERVAL RANGE");

			return;
		}

		LogUtils.Logger.debug("KSelfUpgrade", "[UpgradeService] triggerAutoSelfUpgrade from "+from+" => CHECK NOW");

		// The time is saved before the service is started, so a failed start still counts as a
		// check for the next 12 hours.
		AppPreferences.setLastAutoSelfUpgrade(currentTime);

		Intent intent;
		try
		{
			// Matched by action within this package. Any exception from starting the service is
			// swallowed.
			intent = new Intent();
			intent.setAction("com.drarivik.ShouJiKongService.service.UPGRADE_SERVICE");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		}
		catch (Exception e)
		{
		}

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Notify user that there is a new version
	 */
	public final void notifyNewVersion(final Context context, final CheckVersion checkVersion)
	{

		// Returns quietly when there is no version data or no notification manager, so nothing is
		// reported or saved in those cases.
		if (checkVersion == null) return;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null) return;
		InfocHelper.reportAutoUpdate();
		new ReminderReport().recordReminder();
		Intent installService = new Intent(context, InstallActivity.class);
		// FLAG_UPDATE_CURRENT reuses a matching existing pending intent and updates its extras
		// rather than creating another.
		PendingIntent pending = PendingIntent.getActivity(UpgradeService.this.context, 0, installService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String version = StringUtils.appendBuildSuffix(checkVersion.getVersion(), checkVersion.getVersionCode());
		String text = UpgradeService.this.context.getString(R.string.strings_notify_version_content, checkVersion.getPublishTime(), version);
		String title = UpgradeService.this.context.getString(R.string.strings_notify_version_title);
		NotificationManagerWrapper.getInstance().sendNormalNotification(100001, title, title, text, pending);
		// onStart compares against this saved time, so the next version check waits for the
		// configured interval.
		UpgradePreferences.getInstance().setLastNotifyUpgradeTime(System.currentTimeMillis());
		UpgradePreferences.getInstance().setServerApkVersionCode(checkVersion.getVersionCode());
		UpgradePreferences.getInstance().setNeedUpgradeTip(true);
		// Sent last, after the preferences are saved, so any receiver that reads them sees the new
		// values.
		Intent i = new Intent("com.drarivik.ShouJiKongService.ACTION_CHECK_UPGRADE_HAS_NEW_VERSION");
		context.sendBroadcast(i);
	}

}
