/*
 * Tracks live activities in one shared ordered list whose last entry is the top activity. Pushing
 * an activity or bringing it to front moves it to the end, removal drops it, and the background
 * check asks each BasicActivity or BasicFragmentActivity whether it is active.
 */
package com.drarivik.transfer.transfer.icon;

import android.app.Activity;

import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.basic.BasicFragmentActivity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
	private static ActivityStack instance = null;
	private List<Activity> activities = null;

	/**
	 * Creates the single instance on the first call, taking the lock only while none exists yet.
	 */
	public static ActivityStack getInstance() {
		if (instance == null) {
			synchronized (ActivityStack.class) {
				if (instance == null) {
					instance = new ActivityStack();
				}
			}
		}
		return instance;
	}

	private ActivityStack() {
		this.activities = new LinkedList<Activity>();
	}

	/**
	 * 获取栈顶Activity
	 */
	public Activity getTopActivity() {
		Activity a = null;
		if (activities != null && activities.size() > 0) {
			a = activities.get(activities.size() - 1);
		}
		return a;
	}

	public void pushActivity(Activity activity) {
		if (activity != null) {
			// A repeat push moves the activity to the end instead of adding it twice, so each
			// activity appears at most once.
			if (!activities.contains(activity)) {
				activities.add(activity);
			} else {
				activities.remove(activity);
				activities.add(activity);
			}
		}
	}

	public void removeActivity(Activity activity) {
		if (activity != null && activities.contains(activity)) {
			activities.remove(activity);
		}
	}

	public void bringToFront(Activity activity) {
		if (activities != null && activities.size() > 0) {
			int idx = activities.indexOf(activity);
			// Skips an absent activity (idx -1) or one already last; with [A,B,C], fronting A
			// gives [B,C,A].
			if (idx >= 0 && idx != (activities.size() - 1)) {
				if (activities.remove(activity)) {
					activities.add(activity);
				}
			}
		}
	}

	/**
	 * 根据当前Activity是否处于屏幕中判断App是否位于后台
	 */
	public boolean isInBackground() {
		// Starts true, so an empty list, or one holding neither of these types, reports the app as
		// in the background.
		boolean isInBg = true;
		if (activities != null) {
			for (Activity activity : activities) {
				if (activity instanceof BasicActivity) {
					if (((BasicActivity) activity).isActive()) {
						isInBg = false;
						break;
					}
				} else if (activity instanceof BasicFragmentActivity) {
					if (((BasicFragmentActivity) activity).isActive()) {
						isInBg = false;
						break;
					}
				}
			}
		}
		return isInBg;
	}
}
