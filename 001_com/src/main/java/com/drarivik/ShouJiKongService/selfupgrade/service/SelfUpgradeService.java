/*
 * Runs the app's periodic self-upgrade as an Android started service: it checks for a new version,
 * downloads it, then posts a notification that opens SelfUpgradeInstallActivity. The static
 * triggerAutoSelfUpgrade starts the service only when the network state equals the Wi-Fi constant
 * and the check interval has passed. onStart runs the same interval check, stores the check time
 * and hands off to a SelfUpgradeManager. That manager then drives the rest through event callbacks
 * to the listener. The stored last-check time in UpgradePrefs is the state shared between the
 * static trigger and the running service.
 */
package com.drarivik.ShouJiKongService.selfupgrade.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.Html;
import android.widget.RemoteViews;

import com.drarivik.ShouJiKongService.selfupgrade.UpgradeEventListener;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradePrefs;
import com.drarivik.ShouJiKongService.selfupgrade.SelfUpgradeInstallActivity;
import com.drarivik.ShouJiKongService.selfupgrade.SelfUpgradeManager;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeDrawables;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeLayouts;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeStrings;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeViewIds;
import com.drarivik.ShouJiKongService.selfupgrade.broadcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadInfo;
import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;
import com.drarivik.ShouJiKongService.selfupgrade.util.StringUtil;
import com.drarivik.ShouJiKongService.selfupgrade.util.TimeUtil;

public class SelfUpgradeService extends Service{
    /**
     * 检测到有新版本广播
     */
    public static final String ACTION_CHECK_UPGRADE_HAS_NEW_VERSION = "com.drarivik.ShouJiKongService.ACTION_CHECK_UPGRADE_HAS_NEW_VERSION";
    /**
     * 自我升级的通知ID
     */
    public static final int SELF_UPGRADE_ID = 133256;
    /**
     * 检测更新的通知ID
     */
    public static final int NOTIFICATION_UPGRADE = 100001;
    /**
     * 执行版本检测间隔：12H
     */
    private static int EXECUTION_INTERVAL_HOURS = 12;
    
    /**
     * Set in onCreate, which Android calls before onStart, so the listener and notification code
     * can use it; it is null before that.
     */
    Context mContext = null;
    
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("SelfUpgrade", "SelfUpgradeService->onCreate");
		// The service itself serves as the context for building notifications and reading string
		// resources.
		mContext = this;
	}
	
	/**
	 * Null until the first allowed onStart; onStart treats a non-null value as a run already in
	 * progress.
	 */
	SelfUpgradeManager mSelfUpgradeManager =	null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works through startService.
		return null;
	}
	
	/**
	 * 使用WIFI环境，间隔阈值自动检测更新
	 * 
	 * @param context
	 */
	public static void triggerAutoSelfUpgrade(Context context, final String from) {
		// Any other network state ends the call with only a warning log; the from argument is used
		// only in log messages.
		if(ConnectionChangedReceiver.getNetworkState(context) != ConnectionChangedReceiver.NETWORK_TYPE_WIFI){
			Logger.warn("SelfUpgrade", "SelfUpgrade->triggerAutoSelfUpgrade from " + from + " => NO WIFI");
			return;
		}
		
		// onStart repeats this interval check, so a start arriving after another start has stored
		// the time stops at once unless an upgrade is already running.
		if (allowSelfUpgrade()) {
			Logger.debug("SelfUpgrade", "SelfUpgrade->triggerAutoSelfUpgrade from " + from + " => CHECK NOW");
			try {
			    // The explicit package turns the action intent into one addressed to this app
			    // only. Any exception from startService is swallowed, so the caller gets no sign
			    // that the start failed.
			    context.startService(new Intent("com.drarivik.ShouJiKongService.service.SELFUPGRADE_SERVICE").setPackage(context.getPackageName()));
			} catch (Exception e) {
			    
			}
		} else {
			Logger.debug("SelfUpgrade", "SelfUpgrade->triggerAutoSelfUpgrade from " + from + " => INTERVAL RANGE");
		}
	}
	
	/**
	 * Gets its answer from the stored last-check time, where 0 means never checked. Example: last
	 * check at 08:00 and now exactly 20:00 gives a gap equal to the range, which is not greater,
	 * so false; one millisecond later gives true. A clock moved backwards gives a negative gap and
	 * false.
	 */
	private static boolean allowSelfUpgrade() {
		long last = UpgradePrefs.getLastCheckTime(0l);
		long now = System.currentTimeMillis();
		long range = TimeUtil.hoursToMillis(EXECUTION_INTERVAL_HOURS);
		return (last == 0 || (now - last) > range);
	}
	
	/* 自升级事件监听器 */
	private UpgradeEventListener mSelfUpgradeEventListener = new UpgradeEventListener() {		
		@Override
		public void onUpgradeEvent(int state, DownloadInfo upgradeInfo) {
		    
			// Each case is named by its log label: 2 = version check finished, 3 = check failed, 6
			// = download finished, 7 = download failed. Any other state is ignored and the service
			// keeps running.
			switch(state) {
				// 检测版本报告结束
				case 2:
					Logger.debug("SelfUpgrade", "SelfUpgradeService->onSelfUpgradeEvent:::STATE_CHECKVER_END");

					// The instanceof test also rejects null, so no download starts if no manager
					// was created.
					if(mSelfUpgradeManager instanceof SelfUpgradeManager) {
						mSelfUpgradeManager.startDownload();
					}
					break;
					
				case 3:
					Logger.debug("SelfUpgrade", "SelfUpgradeService->onSelfUpgradeEvent:::STATE_CHECKVER_FAIL");
					// The check time was already stored in onStart, so after a failure the next
					// attempt still waits a full interval.
					stopSelf();
					break;
					
				case 6:
					Logger.debug("SelfUpgrade", "SelfUpgradeService->onSelfUpgradeEvent:::STATE_DOWNLOAD_END");
					
					//发送自升级通知到通知栏，提醒客户本地更新
					sendSelfUpdInstallNotification(mContext, upgradeInfo);
					
					// The service stops only after the notification and broadcast are sent.
					stopSelf();
					break;
					
				case 7:
					Logger.debug("SelfUpgrade", "SelfUpgradeService->onSelfUpgradeEvent:::STATE_DOWWNLOAD_FAIL");
					stopSelf();
					break;
					
				default:
					break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("SelfUpgrade", "SelfUpgradeService->onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The time is stored before checkVersion runs, so a check that fails still counts toward
		// the interval.
		if(allowSelfUpgrade()) {
			//开始之前，记录当前检测时间
			UpgradePrefs.setLastCheckTime(System.currentTimeMillis());
			
			// A new manager replaces any earlier reference on every allowed start; its events
			// arrive through mSelfUpgradeEventListener.
			mSelfUpgradeManager = new SelfUpgradeManager(mContext, mSelfUpgradeEventListener ,null);
			mSelfUpgradeManager.checkVersion();
		} else if (mSelfUpgradeManager == null) {
			stopSelf();
		}
	}
	
	/**
	 * 发送自升级通知到通知栏
	 */
	public void sendSelfUpdInstallNotification(Context cxt, DownloadInfo upgradeInfo) {
		// With no info nothing is posted or broadcast, and the last-notify time stays unchanged.
		if(upgradeInfo == null) return;
		
		NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) return;

		Intent selfUpdNotifyIntent = new Intent(cxt, SelfUpgradeInstallActivity.class);
		selfUpdNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_IMMUTABLE yields the same PendingIntent each time, which
		// launches the install activity in a new task.
		PendingIntent selfUpdNotifyPendingIntent = PendingIntent.getActivity(mContext, 0,selfUpdNotifyIntent, PendingIntent.FLAG_IMMUTABLE);
		
		//拼接版本号
		String strVersion = StringUtil.appendNumberSuffix(upgradeInfo.getVersionName(), upgradeInfo.getVersionCode());
		CharSequence selfUpdNotifyInfo = Html.fromHtml(mContext.getString(UpgradeStrings.notificationContent, upgradeInfo.getVersionName(), strVersion));
		CharSequence selfUpdNotifyTitle = mContext.getString(UpgradeStrings.notificationTitle);

		// The title is used for both the ticker and the header.
		sendNormalNotification(selfUpdNotifyTitle, selfUpdNotifyTitle, selfUpdNotifyInfo, selfUpdNotifyPendingIntent);

		//发送检测到新版本的广播
		cxt.sendBroadcast(new Intent(ACTION_CHECK_UPGRADE_HAS_NEW_VERSION));
		// Recorded only after a notification was actually posted.
		UpgradePrefs.setLastNotifyTime(System.currentTimeMillis());
	}
	
	/**
	 * 发出通知
	 * 
	 * @param tickerText 提示信息
	 * @param title 标题
	 * @param message 内容
	 * @param pi 点击通知时的意图
	 */
	public void sendNormalNotification(CharSequence tickerText, CharSequence title, CharSequence message, PendingIntent pi) {
		// Unlike its caller, this method does not check nm for null before using it.
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = UpgradeDrawables.notificationIcon;

        // Auto-cancel removes the notification when it is tapped; defaults of 0 turn off the
        // default sound, vibration and lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = 0;
        notification.tickerText = tickerText;
        notification.contentIntent = pi;

        // The custom layout's title and message views take the given texts in place of the
        // standard notification view.
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), UpgradeLayouts.notification);
        contentView.setTextViewText(UpgradeViewIds.title, title);
        contentView.setTextViewText(UpgradeViewIds.message, message);
        notification.contentView = contentView;
        
        nm.notify(NOTIFICATION_UPGRADE, notification);
	}

}
