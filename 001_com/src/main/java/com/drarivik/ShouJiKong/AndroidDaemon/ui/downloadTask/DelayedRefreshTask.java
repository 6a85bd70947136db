/*
 * Deferred reload of a DownloadingFragment's list: clears the owner's task reference, then, unless
 * cancelled, reloads data and notifies its adapter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

class DelayedRefreshTask implements Runnable {
	final DownloadingFragment owner;
	public boolean cancelled;

	public DelayedRefreshTask(DownloadingFragment owner) {
		this.owner = owner;
		cancelled = false;
	}
	
	@Override
	public void run() {
		owner.refreshTask = null;
		if (!cancelled) {
			owner.initData();
			if (owner.adapter != null) {
				owner.adapter.notifyDataSetChanged();
			}
		}
	}
}
