package com.drarivik.ShouJiKong.AndroidDaemon.logic.updatecheck;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;

/**
 * UpdateChecker's background check: tells the checker's listener whether any installed app has an
 * upgrade in the upgrade manager's cache.
 */
class UpdateCheckTask implements Runnable {
	private final UpdateChecker checker;

	UpdateCheckTask(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run() {
		if (checker.listener != null) {
			checker.listener.onCheckCallBack(!AppUpgradeManager2.appCache.isEmpty());
		}
	}
}
