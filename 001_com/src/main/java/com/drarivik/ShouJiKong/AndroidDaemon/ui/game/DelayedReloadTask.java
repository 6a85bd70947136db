/*
 * Posted by CatalogFragment.postDelayedReload; when it runs it clears the fragment's pending
 * reference, and the cancelled flag makes it return early.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

class DelayedReloadTask implements Runnable {

	final CatalogFragment owner;
	public boolean cancelled = false;

	public DelayedReloadTask(CatalogFragment owner) {
		 this.owner = owner;
		 this.cancelled = false;
	}

	@Override
	public void run() {
		owner.pendingReload = null;
		if(this.cancelled){
			return;
		}
	}
}
