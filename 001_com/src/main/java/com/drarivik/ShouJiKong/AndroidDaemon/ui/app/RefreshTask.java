/*
 * Delayed runnable from AppCatalogFragment.scheduleRefresh: it clears the owner's pending-task
 * field, then, unless cancelled, redraws the owner's list adapter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

class RefreshTask implements Runnable {
	final AppCatalogFragment owner;
	public boolean cancelled;

	public RefreshTask(AppCatalogFragment owner) {
		super();
		this.owner = owner;
		cancelled = false;
	}

	@Override
	public void run() {
		owner.refreshTask = null;
		if(cancelled) {
			return;
		}

		if(owner.listAdapter != null) {
			owner.listAdapter.notifyDataSetChanged();
		}


	}

}
