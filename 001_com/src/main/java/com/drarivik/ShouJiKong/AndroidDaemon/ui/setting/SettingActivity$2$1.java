package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

class SettingActivity$2$1 implements Runnable {
	final SettingActivity$2 listener;

	SettingActivity$2$1( final SettingActivity$2 listener ) {
		super ();
		this.listener = listener;
	}

	@Override
	public void run() {
		// Shows the "no new version" toast after the popup's remaining delay has passed.
		listener.activity.tipNoNewVersion();
	}
}
