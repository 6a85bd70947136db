package com.drarivik.ShouJiKong.service;

import com.drarivik.ShouJiKongService.KApplication;

import org.robolectric.shadows.ShadowApplication;

/** The app as the system starts it in its ":daemon" process, where AppDaemonService runs. */
public class DaemonProcessApp extends KApplication {
	@Override
	public void onCreate() {
		ShadowApplication.setProcessName(getPackageName() + ":daemon");
		super.onCreate();
	}
}
