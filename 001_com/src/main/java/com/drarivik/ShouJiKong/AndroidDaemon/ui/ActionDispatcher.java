package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The market's UI-thread hub: runs posted work and handler messages on the main thread, knows the
 * activity in front (from the lifecycle calls of BasicActivity, which also enter and leave
 * UiInstance's activity stack) and opens or leaves pages by id through the navigator the UI
 * registers.
 */
public class ActionDispatcher {

	/** Opens a page by its id and leaves one; the UI's activity stack registers itself as this. */
	public interface Navigator {
		void openPage(int pageId, int animationId, Object param, Object pathTracker, Activity from);

		void goBack(int animationId, Activity activity);
	}

	private static final ActionDispatcher instance = new ActionDispatcher();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private WeakReference<Activity> current = new WeakReference<Activity>(null);
	private boolean foreground;
	private Navigator navigator;

	public static ActionDispatcher getInstance() {
		return instance;
	}

	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}

	/** Marks the dispatcher as serving a screen in front. */
	public void start() {
		foreground = true;
	}

	public boolean isForeground() {
		return foreground;
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	/** Hands msg to target on the main thread. */
	public void dispatch(Message msg, MessageHandler target) {
		postDelayed(msg, 0L, target);
	}

	public void sendMessage(Message msg, MessageHandler target) {
		dispatch(msg, target);
	}

	public void postDelayed(final Message msg, long delayMillis, final MessageHandler target) {
		if (target == null) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				target.handleMessage(msg);
			}
		}, delayMillis);
	}

	/** Opens page pageId from activity with param as its input. */
	public void dispatch(int pageId, int animationId, Object param, Object pathTracker, Activity activity) {
		if (navigator != null) {
			navigator.openPage(pageId, animationId, param, pathTracker, activity);
		}
	}

	public void openPage(int pageId, int animationId, Object param, Object pathTracker, Activity activity) {
		dispatch(pageId, animationId, param, pathTracker, activity);
	}

	public void dispatchAction(int pageId, int animationId, Object param, Object pathTracker, Activity activity) {
		dispatch(pageId, animationId, param, pathTracker, activity);
	}

	public void openSearchPage(int pageId, int animationId, Object param, Object pathTracker, Activity activity) {
		dispatch(pageId, animationId, param, pathTracker, activity);
	}

	public void showDialog(int pageId, int animationId, Object param, Object pathTracker, Activity activity) {
		dispatch(pageId, animationId, param, pathTracker, activity);
	}

	/** Leaves activity (back to its parent page). */
	public void dispatch(int animationId, Activity activity) {
		goBack(animationId, activity);
	}

	public void goBack(int animationId, Activity activity) {
		if (activity == null) {
			return;
		}
		if (navigator != null) {
			navigator.goBack(animationId, activity);
		} else {
			activity.finish();
		}
	}

	/** Back from the title bar of the page in front. */
	public void onTitleBack() {
		goBack(1, getActivity());
	}

	public Activity getActivity() {
		return current.get();
	}

	public void activityCreated(Activity activity) {
		current = new WeakReference<Activity>(activity);
		UiInstance.getInstance().pushActivity(activity);
	}

	public void activityResumed(Activity activity) {
		current = new WeakReference<Activity>(activity);
		foreground = true;
	}

	public void activityStopped() {
		foreground = false;
	}

	public void activityDestroyed(Activity activity) {
		if (current.get() == activity) {
			current.clear();
		}
		UiInstance.getInstance().popActivity(activity);
	}
}
