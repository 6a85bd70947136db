/*
 * Shows the no-new-version tip when SelfUpdateListener posts it after the popup's remaining delay.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

class NoNewVersionTipRunnable implements Runnable {
	final SelfUpdateListener listener;

	NoNewVersionTipRunnable( final SelfUpdateListener listener ) {
		super ();
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.tipNoNewVersion();
	}
}
