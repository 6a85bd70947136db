/*
 * Gates notifications by time and count, keeping its state in AppConfig under the keys from its
 * NotifyConfig. canNotify needs the cloud switch, a check-time write that reads back the same, and
 * an elapsed cooldown. It then allows a notice if none is stored, if the count is under the limit,
 * or if the last notice is outside the validity window. recordNotify stamps the time and raises
 * the count. setConfig must run before any other method.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;

// 通知弹出控制器
public class NotifyPopController {

	// 通知弹出配置
	private NotifyConfig config = null;

	// 设置配置
	public void setConfig(NotifyConfig config) {
		// Later changes to the caller's object do not reach this copy.
		this.config = new NotifyConfig(config);
	}

	// 用于日志的tag
	private String logTag = "NotificationPopCtrl";

	// 设置日志tag
	public void setLogTag(String value) {
		logTag = value;
	}

	// 获取上次弹出时间
	private long getLastNotifyTime() {
		return AppConfig.getLong(this.config.lastNotifyKey);
	}

	private void saveLastNotifyTime(long time) {
		AppConfig.setLong(this.config.lastNotifyKey, time);
	}

	// 获取弹出次数
	private int getNotifyCount() {
		return AppConfig.getInt(this.config.countKey);
	}

	private void saveNotifyCount(int count) {
		AppConfig.setInteger(this.config.countKey, count);
	}

	/**
	 * Static and synchronized on the class, so all controllers share one check-time key and take
	 * turns using it.
	 */
	private static synchronized long getLastCheckTime(){
		return AppConfig.getLong("LastScanCheckTime");
	}
	private static synchronized void saveLastCheckTime(long time){
		AppConfig.setLong("LastScanCheckTime",time);
	}
	// 判断是否可以弹出通知
	public boolean canNotify() {

		// 获取云端参数
		if (!isCloudEnabled()) {
			return false;
		}

		if(!verifyCheckTime())
			return false;

		// 与上次弹出间隔
		long currentTime = System.currentTimeMillis();
		long lastNotifyTime = getLastNotifyTime();
		// With a 4 h cooldown, a notice 3 h ago stops here and one 5 h ago passes; a stored time
		// of 0 always passes.
		if (currentTime - lastNotifyTime <= config.cooldownMs) {
			return false;
		}

		// 获取上次弹出时间和次数
		lastNotifyTime = getLastNotifyTime();

		int notifyTimes = getNotifyCount();

		// 判断时间间隔是否小于一定时间
		if (lastNotifyTime <= 0 || notifyTimes < config.notifyLimit
				|| !isRecentNotify(lastNotifyTime)) {

			StringBuilder msg = new StringBuilder();
			msg.append("check_LastNotifyTime");
			msg.append(Long.toString(lastNotifyTime));
			msg.append("_ScanNotifyTimes");
            msg.append(Integer.toString(notifyTimes));
      logMessage(msg.toString());
			return true;
		}

		return false;
	}

	public boolean isRecentNotify(long notifyTime) {
		// 判断时间间隔是否小于一定时间
		long currentTime = System.currentTimeMillis();
		// Inclusive: a gap exactly equal to validityMs still counts as recent.
		if (currentTime - notifyTime <= this.config.validityMs) {
			return true;
		}

		return false;
	}

	// 更新通知弹出次数
	public void recordNotify() {
		long lastNotifyTime = getLastNotifyTime();

		int notifyTimes = getNotifyCount();
		notifyTimes++;
		// Outside the window the count restarts at 1, so the limit counts notices from the
		// window's first one.
		if (!isRecentNotify(lastNotifyTime)) {
			notifyTimes = 1;
		}

		lastNotifyTime = System.currentTimeMillis();

		// 更新缓存中的上次通知时间和通知次数
		saveLastNotifyTime(lastNotifyTime);
		saveNotifyCount(notifyTimes);

		StringBuilder msg = new StringBuilder();
		msg.append("updateCacheLastNotify_nNotifyTimes");
		msg.append(Integer.toString(notifyTimes));
		logMessage(msg.toString());
	}

	protected void logMessage(String msg) {
		Logger.e(logTag, msg);
	}

	// 判断云端是否允许推送
	public boolean isCloudEnabled() {
		StringBuilder msg = new StringBuilder();
		msg.append("checkCloudCfg_");
		msg.append(Boolean.toString(this.config.cloudEnabled));
		logMessage(msg.toString());

		return this.config.cloudEnabled;
	}

	// 写入检查时间后回读，一致才允许继续
	private boolean verifyCheckTime() {
		long curMillis = System.currentTimeMillis();
		saveLastCheckTime(curMillis);
		long realTime = getLastCheckTime();
		// A value read back that differs from the one just written makes canNotify return false.
		if(curMillis == realTime)
			return true;
		return false;
	}
}
