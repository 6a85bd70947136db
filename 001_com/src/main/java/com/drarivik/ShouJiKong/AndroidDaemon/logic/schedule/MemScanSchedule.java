/*
 * Periodically measures memory use and posts a notification when it reaches a threshold.
 * startSchedule sets a repeating alarm with request code 1; when it fires, AlarmScheduler.onAlarm
 * calls startScan, which initializes once through ScheduleBase, checks the cloud switch and starts
 * a ScanThread. That thread rechecks shouldNotify and calls scanMemory, which computes the used
 * percent, reports it, and on a hit sends the notification and records it in the pop controller,
 * so cooldown and count limits apply next time.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.CloudCfgManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean.SimpleCloudCfgBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify.AlarmScheduler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify.NotifyConfig;
import com.drarivik.stat.KInfocHelper;

//内存检测定时任务
public class MemScanSchedule extends ScheduleBase {

	private static MemScanSchedule instance = null;

	public static synchronized MemScanSchedule getInstance(Context context) {
		if (instance == null) {
			instance = new MemScanSchedule(context);
		}
		return instance;
	}

	private MemScanSchedule(Context context) {
		super(context);
		logTag = "ScheduleMemScan";
		log("create");
	}
	@Override
	protected void finalize() {
		// canRelease always returns true here, so this clears the initialized flag whenever it was
		// set.
		release();
	}

	@Override
	protected boolean fillConfig(NotifyConfig controllerConfig) {
		if(null == controllerConfig)
			return false;
		
		// AppConfig keys for the last time and the count; the 4 h cooldown is 14,400,000 ms and
		// the 24 h validity is 86,400,000 ms.
		controllerConfig.lastNotifyKey = "LastScanDetectTime";
		controllerConfig.countKey = "ScanDetectTimes";
		controllerConfig.cooldownMs = 4 * 60 * 60 * 1000L;
		controllerConfig.validityMs = 24 * 60 * 60 * 1000L;

		return true;
	}

	@Override
	protected boolean isSupported() {
		return true;
	}

	@Override
	protected boolean canRelease() {
		return true;
	}

	/**
	 * Used-memory percent at or above which a notification is sent; loadConfig replaces the
	 * default only when the cloud bean has a mem-clean section.
	 */
	private int threshold = 75;

	// 启动定时
	public static void startSchedule(Context context) {

		// 内存占用检测定时器，请求码 1
		final long interval = (long) 15 * 60 * 1000L;
		// The interval is 15 minutes (900,000 ms), used both as the delay before the first trigger
		// and as the repeat period; false selects an RTC alarm that does not wake the device.
		AlarmScheduler.scheduleRepeating(context, interval, interval, false,
				1, "ScheduleMemScan");

		reportEvent(1, "startSchedule");
	}

	// 启动扫描
	public synchronized void startScan() {

		// 初始化
		initialize();

		// 判断是否需要扫描
		if (!canStartScan()) {
			return;
		}

		// The scan runs off the caller's thread and reenters the synchronized scanMemory on this
		// same object.
		Thread obj = new ScanThread(this);
		obj.start();

		log("startScan");
	}

	// 内存阈值判断
	private boolean isOverThreshold(int percent) {
		return (percent >= threshold);
	}

	// 获取清理标记
	private static boolean hasCleanFlag() {
		return AppConfig.getBoolean("LastScanCleanFlag");
	}

	// 获取上次清理时间
	private static long getLastCleanTime() {
		return AppConfig.getLong("LastScanCleanTime");
	}

	// 执行扫描
	public synchronized void scanMemory() {

		// 没有初始化则返回
		if (!initialized) {
			return;
		}

		// 再次判断是否需要扫描
		if (!shouldNotify()) {
			return;
		}

		// 获取内存大小
		long total = SystemInfo.getTotalMemory();// 系统总共内存

		long available = SystemInfo.getAvailableMemory(context);
		// Example: total 4000 and available 1000 give 3000 / 4000 × 100 = 75, which meets the
		// default threshold; the int cast truncates, so 74.9 becomes 74.
		int percent = (int) ((float) (total - available) / total * 100.0f);

		StringBuilder str = new StringBuilder();
		str.append("内存占用");
		str.append(String.valueOf(percent));
		str.append("%");
		reportEvent(3, str.toString());

		// markNotified runs only after a notification is sent, so the stored time and count
		// advance only on real notices.
		if (isOverThreshold(percent) && sendNotification(percent)) {
			markNotified();
		}
	}

	// 发送通知
	private boolean sendNotification(int percent) {

		// 发送通知
		NotificationUtil.showNotificationWithCount(percent);
		log("sendNotification");
		return true;
	}

	@Override
	protected void loadConfig() {
		// This runs inside initialize before applyConfig, which copies enabled and popCount into
		// the controller, so the cloud values set here reach it.
		SimpleCloudCfgBean cfgBean = CloudCfgManager.getInstance(context).getSimpleCloudCfg();
		if(null != cfgBean){
			SimpleCloudCfgBean.MemClean memClean = cfgBean.getMemClean();
			if(null != memClean){
				enabled = memClean.getOpen();
				threshold = memClean.getNotifyBottom();
				popCount = memClean.getPopcnt();
			}
		}
	}

	// 判断是否需要扫描
	@Override
	protected boolean shouldScan() {
		// 有清理标记则需要扫描
		if (hasCleanFlag()) {
			return true;
		}

		// 上次清理时间仍在有效期内则不扫描
		if (isRecent(getLastCleanTime())){
			return false;
		}

		return true;
	}

	/**
	 * Event codes used in this package: 1 when the alarm is set, 2 when a thread starts, 3 with
	 * the measured percent.
	 */
	static void reportEvent(int evt, String tips) {
		KInfocHelper.reportNotificationLogicTest(1, evt, tips);
	}
}
