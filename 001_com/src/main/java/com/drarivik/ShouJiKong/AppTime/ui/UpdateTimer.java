/*
 * Schedules a repeating task on an inner Timer: starting one minute after start() and then every
 * minute, it asks the activity, if still alive, to post a full data refresh. stop() cancels both
 * timers.
 */
package com.drarivik.ShouJiKong.AppTime.ui;

import java.util.Timer;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class UpdateTimer extends Timer {
	WeakReference<AppTimeBaseActivity> activityRef;
	private Timer timer2 = new Timer();
	public UpdateTimer(AppTimeBaseActivity activity) {
		activityRef = new WeakReference<AppTimeBaseActivity>(activity);
	}
	
	public void start() {
	timer2.schedule(new TimerTask() {
			@Override
			public void run() {
				AppTimeBaseActivity activity = activityRef.get();
				if (activity != null) {
					activity.postToUpdateData();
				}
			}
			
		}, 60*1000L, 60*1000L);
	}
	public void stop() {
		
		timer2.cancel();
		cancel();
	}
}
