/*
 * Runs on the UI side to load the upgrade fragment's data and apply its pending action, unless it
 * was cancelled first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

class DeferredInitTask implements Runnable {
	final AppUpgradeFragment owner;
	public boolean cancelled;

	public DeferredInitTask(AppUpgradeFragment outer) {
		owner = outer;
		cancelled = false;
	}

	@Override
	public void run() {
		owner.mShowTask = null;
		if (cancelled) {
			return;
		}
		owner.initData();
		owner.applyPendingAction();
	}

}
