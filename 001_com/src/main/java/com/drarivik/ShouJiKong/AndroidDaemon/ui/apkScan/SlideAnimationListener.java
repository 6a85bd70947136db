/*
 * Listens to the result slide set up by startSlideAnimation and, when it ends, starts the
 * fragment's loading animation and result list; start and repeat events do nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.view.animation.Animation;

class SlideAnimationListener implements Animation.AnimationListener {
	final ApkScanFragment owner;

	SlideAnimationListener(ApkScanFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.startLoadingAnimation();
	}
}
