/*
 * Delivers messages to an activity held by weak reference, so a queued message does not keep it
 * alive; message 100, sent by YesterdayReportLoader, refreshes only the current page.
 */
package com.drarivik.ShouJiKong.AppTime.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
	static final int MSG_UPDATE_DATA = 100;
	WeakReference<AppTimeBaseActivity> activityRef;
	
	public ActivityHandler(AppTimeBaseActivity activity) {
		activityRef = new WeakReference<AppTimeBaseActivity>(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		AppTimeBaseActivity activity = activityRef.get();
		if (activity != null) {
			switch (msg.what) {
			case MSG_UPDATE_DATA:
				activity.updateData(false);
				break;
			default:
				break;
			}
		}
	}
}
