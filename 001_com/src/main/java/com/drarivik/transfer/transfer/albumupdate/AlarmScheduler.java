/*
 * Keeps four recurring background jobs running on a timer, each with its own broadcast action,
 * AlarmManager alarm and last-run timestamp. The public schedule methods arm a first alarm after a
 * short delay. When that alarm fires, ScheduleReceiver calls the matching IfDue method. That
 * method starts the job on a new thread if its interval has passed, and always re-arms the alarm,
 * so each job keeps rescheduling itself. The timestamps and the offline flags that
 * ScheduleReceiver sets share the "trigger_task" store reached through PreferenceHelper.
 */
package com.drarivik.transfer.transfer.albumupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.drarivik.transfer.common.utils.PreferenceHelper;

public class AlarmScheduler {
	/**
	 * Created lazily; only the Context given on the first getInstance call is kept, and later
	 * arguments are ignored.
	 */
	private static AlarmScheduler instance;

	public static AlarmScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmScheduler(context);
		}
		return instance;
	}

	Context context;
	Handler handler;

	/**
	 * The receiver is registered here, before any alarm can be scheduled through this instance;
	 * the main-looper Handler is what ScheduleReceiver uses to post its delayed retries.
	 */
	private AlarmScheduler(Context context) {
		this.context = context;
		registerReceiver();
		this.handler = new Handler(Looper.getMainLooper());
	}

	private ScheduleReceiver receiver;

	/**
	 * One receiver listens for all four alarm actions plus connectivity changes, so every alarm
	 * and network change ends up in ScheduleReceiver.onReceive.
	 */
	private void registerReceiver() {
		this.receiver = new ScheduleReceiver(this);
		IntentFilter filter = new IntentFilter(ALBUM_CLASSIFY_ALARM);
		filter.addAction(NOTIFICATION_CHECK_ALARM);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(VIDEO_SCAN_ALARM);
		filter.addAction(ACTION_SCHEDULE_CHECK_WAKE_UP_SETTING);
		context.registerReceiver(this.receiver, filter);
	}

	/**
	 * First runs use short fixed delays (20 s, 30 s, 1 s, 5 s); the real intervals are applied by
	 * the IfDue methods once the alarm fires.
	 */
	public void scheduleAlbumUpdate() {
		scheduleAlarm(AlarmScheduler.ALBUM_CLASSIFY_ALARM, 20 * 1000);
	}

	public void scheduleNotificationCheck() {
		scheduleAlarm(AlarmScheduler.NOTIFICATION_CHECK_ALARM, 30 * 1000);
	}

	public void scheduleVideoScan() {
		scheduleAlarm(AlarmScheduler.VIDEO_SCAN_ALARM, 1000);
	}

	public void scheduleWakeUpCheck() {
		scheduleAlarm(ACTION_SCHEDULE_CHECK_WAKE_UP_SETTING, 5000);
	}

	/**
	 * Request code 0 is shared, but each action makes a distinct Intent, so the four alarms stay
	 * separate; calling again with the same action replaces that action's pending alarm.
	 */
	private void scheduleAlarm(String action, long delay) {
		Intent intent = new Intent(action);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time, so the delay is added to currentTimeMillis and the
		// device is woken when the alarm fires.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ delay, pendingIntent);
	}

	/**
	 * A fresh PreferenceHelper is built on the "trigger_task" store for each access; a result of 0
	 * means the job has never run.
	 */
	private long getLastRunTime(String key, long def) {
		PreferenceHelper preferenceEditor = new PreferenceHelper(context,
				"trigger_task", 0);
		return preferenceEditor.getLong(key, def);
	}

	private void saveLastRunTime(String key, long lastRanTime) {
		PreferenceHelper preferenceEditor = new PreferenceHelper(context,
				"trigger_task", 0);
		preferenceEditor.putLong(key, lastRanTime);
		preferenceEditor.commit();
	}

	boolean getFlag(String key) {
		PreferenceHelper preferenceEditor = new PreferenceHelper(context,
				"trigger_task", 0);
		return preferenceEditor.getBoolean(key, false);
	}

	void setFlag(String key, boolean flag) {
		PreferenceHelper preferenceEditor = new PreferenceHelper(context,
				"trigger_task", 0);
		preferenceEditor.putBoolean(key, flag);
		preferenceEditor.commit();
	}

	// Runs the task when its interval has passed (or the clock went back),
	// then schedules the next alarm for the remaining time.
	final void updateAlbumClassifyIfDue() {
		// Worked example: a last run 20 h ago gives 24 h - 20 h = 4 h until the next alarm; a
		// never-run job (0) or a future timestamp runs now and then waits a full day.
		long now = System.currentTimeMillis();
		long lastRanTime = getLastRunTime("last_update_album_classify", 0);
		long nextTime = 0;
		if (lastRanTime == 0 || (now - lastRanTime) >= DateUtils.DAY_IN_MILLIS
				|| (now - lastRanTime) <= 0) {
			// The timestamp is saved as soon as the thread starts, so a task that later fails
			// still counts as this interval's run.
			new Thread(new AlbumClassifyUpdateTask(context)).start();
			saveLastRunTime("last_update_album_classify", now);
			nextTime = DateUtils.DAY_IN_MILLIS;
		} else {
			nextTime = DateUtils.DAY_IN_MILLIS - (now - lastRanTime);
			if (nextTime < 0) {
				nextTime = DateUtils.DAY_IN_MILLIS;
			}
		}
		scheduleAlarm(AlarmScheduler.ALBUM_CLASSIFY_ALARM, nextTime);
	}

	final void updateNotificationInfoIfDue() {
		// Same pattern with a 4-hour interval (DAY_IN_MILLIS / 6 = 14,400,000 ms): a last run 3 h
		// ago puts the next alarm 1 h later.
		long now = System.currentTimeMillis();
		long lastRanTime = getLastRunTime("last_check_notification_update_info",
				0);
		long nextTime = 0;
		if (lastRanTime == 0
				|| (now - lastRanTime) >= DateUtils.DAY_IN_MILLIS / 6
				|| (now - lastRanTime) <= 0) {
			new Thread() {
				@Override
				public void run() {
					// A new fetcher is made for each run, and its fetchAndApply does its own
					// retries and writes the interval preference.
					UpdateSettingFetcher fetch = new UpdateSettingFetcher(
							context);
					fetch.fetchAndApply();
				}
			}.start();
			saveLastRunTime("last_check_notification_update_info", now);
			nextTime = DateUtils.DAY_IN_MILLIS / 6;
		} else {
			nextTime = DateUtils.DAY_IN_MILLIS / 6 - (now - lastRanTime);
			if (nextTime < 0) {
				nextTime = DateUtils.DAY_IN_MILLIS / 6;
			}
		}
		scheduleAlarm(AlarmScheduler.NOTIFICATION_CHECK_ALARM, nextTime);
	}

	/**
	 * Also runs every 4 hours; ScheduleReceiver calls this one without any network check, and the
	 * thread is given this scheduler rather than the Context.
	 */
	final void scanVideoMediaIfDue() {
		long now = System.currentTimeMillis();
		long lastRanTime = getLastRunTime("last_scan_video_media", 0);
		long nextTime = 0;
		if (lastRanTime == 0
				|| (now - lastRanTime) >= DateUtils.DAY_IN_MILLIS / 6
				|| (now - lastRanTime) <= 0) {
			new VideoScanThread(this).start();
			saveLastRunTime("last_scan_video_media", now);
			nextTime = DateUtils.DAY_IN_MILLIS / 6;
		} else {
			nextTime = DateUtils.DAY_IN_MILLIS / 6 - (now - lastRanTime);
			if (nextTime < 0) {
				nextTime = DateUtils.DAY_IN_MILLIS / 6;
			}
		}
		scheduleAlarm(AlarmScheduler.VIDEO_SCAN_ALARM, nextTime);
	}

	/**
	 * Also runs every 4 hours; like the video scan, its thread receives this scheduler.
	 */
	final void checkWakeUpSettingIfDue() {
		long now = System.currentTimeMillis();
		long lastRanTime = getLastRunTime("last_check_wake_up_setting", 0);
		long nextTime = 0;
		if (lastRanTime == 0
				|| (now - lastRanTime) >= DateUtils.DAY_IN_MILLIS / 6
				|| (now - lastRanTime) <= 0) {
			new WakeUpCheckThread(this).start();
			saveLastRunTime("last_check_wake_up_setting", now);
			nextTime = DateUtils.DAY_IN_MILLIS / 6;
		} else {
			nextTime = DateUtils.DAY_IN_MILLIS / 6 - (now - lastRanTime);
			if (nextTime < 0) {
				nextTime = DateUtils.DAY_IN_MILLIS / 6;
			}
		}
		scheduleAlarm(ACTION_SCHEDULE_CHECK_WAKE_UP_SETTING, nextTime);
	}

	/**
	 * These action strings serve both as the alarms' Intent identities and as the receiver's
	 * filter, so the two must match.
	 */
	public static final String ALBUM_CLASSIFY_ALARM = "com.drarivik.transfer.localmedia.image.ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY";
	public static final String NOTIFICATION_CHECK_ALARM = "com.drarivik.transfer.localmedia.image.ACTION_SCHEDULE_CHECK_NOTIFICATION_UPDATE_INFO";
	public static final String VIDEO_SCAN_ALARM = "com.drarivik.transfer.localmedia.image.ACTION_SCHEDULE_SCAN_VIDEO_AUDIO_MEDIA";
	public static final String ACTION_SCHEDULE_CHECK_WAKE_UP_SETTING = "com.drarivik.transfer.localmedia.image.ACTION_SCHEDULE_CHECK_WAKE_UP_SETTING";
}
