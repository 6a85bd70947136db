package com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify;

// 通知弹出配置
public class NotifyConfig {
	/**
	 * The copy constructor must list every field, or setConfig silently drops the missing ones.
	 */
	public NotifyConfig() {
	}

	public NotifyConfig(NotifyConfig config) {
		lastNotifyKey = config.lastNotifyKey;
		countKey = config.countKey;
		cooldownMs = config.cooldownMs;
		validityMs = config.validityMs;
		cloudEnabled = config.cloudEnabled;
		notifyLimit = config.notifyLimit;
	}

	// 上次弹出时间的配置key
	public String lastNotifyKey;
	// 弹出次数的配置key
	public String countKey;
	// 弹出冷却时间ms
	public long cooldownMs = 4 * 60 * 60 * 1000L;
	// 弹出间隔时间ms(相对于上次弹出时间)
	public long validityMs = 24 * 60 * 60 * 1000L;
	// 云端配置开关
	public boolean cloudEnabled = false;
	// 最大弹出次数
	public int notifyLimit = 1;
}
