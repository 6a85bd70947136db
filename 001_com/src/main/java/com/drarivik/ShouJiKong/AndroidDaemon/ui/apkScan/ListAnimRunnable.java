/*
 * Runnable that startClean posts to cleanList; when it runs, ListAnimator animates cleanList's
 * rows out and receives cleanHelper as the completion callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan.ListAnimator;

class ListAnimRunnable implements Runnable {

	final ApkScanFragment owner;

	ListAnimRunnable(ApkScanFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		ListAnimator animator = new ListAnimator();
		animator.animateListOut(owner.cleanList, owner.cleanHelper, null);
	}
}
