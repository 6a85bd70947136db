package com.drarivik.ShouJiKongService.localmedia.image.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;

import com.drarivik.LooperWait;
import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;
import com.drarivik.ShouJiKongService.localmedia.image.ui.PreviewMediaSelectActivity;
import com.drarivik.ShouJiKongService.localmedia.image.db.AlbumClassifyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import server.albumrule.AlbumRuleServer;

/**
 * The media services that the app starts at its start: the send-to-PC screens' album rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServicesStartTest {
	/**
	 * The send-to-PC screens' album-rule update, when its alarm fires, fetches the rules of the
	 * installed apps from the rule server that the setting names (stand-in on 127.0.0.1) and
	 * stores them.
	 */
	@Test
	// Its own sandbox (the stand-in's package and the rule client's listed), so the client reads the
	// setting that this test sets.
	@Config(instrumentedPackages = {"server.albumrule", "com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net"})
	public void scheduledUpdateStoresTheServersRules() throws Exception {
		AlbumRuleServer server = new AlbumRuleServer(0).rule("com.example.snap",
				"{\"package_name\":\"com.example.snap\",\"names\":\"Snap\",\"cnames\":\"SnapCam\",\"version\":1,"
						+ "\"status\":1,\"groups\":1,\"rules\":{\"backup_paths\":[\"Snap/Pictures/\"],\"status\":1}}").start();
		System.setProperty("album.rule.server", server.baseUrl() + "/v1");
		try {
			final Application app = RuntimeEnvironment.getApplication();
			PackageInfo pkg = new PackageInfo();
			pkg.packageName = "com.example.snap";
			pkg.applicationInfo = new ApplicationInfo();
			pkg.applicationInfo.packageName = pkg.packageName;
			shadowOf(app.getPackageManager()).installPackage(pkg);
			startMediaServices();
			for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				if (shadowOf(a.operation).getSavedIntent().getAction().equals("com.drarivik.ShouJiKongService.localmedia.image.ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY")) {
					a.operation.send();
				}
			}
			final String[] stored = new String[1];
			LooperWait.await(() -> {
				Cursor c = AlbumClassifyDbHelper.getInstance(app).query("album_classify_rule", new String[] {"name"},
						"package_name=?", new String[] {"com.example.snap"});
				stored[0] = c != null && c.moveToFirst() ? c.getString(0) : null;
				if (c != null) {
					c.close();
				}
				return stored[0] != null;
			});
			assertEquals("Snap", stored[0]);
		} finally {
			server.stop();
			System.clearProperty("album.rule.server");
		}
	}

	/**
	 * A send to the PC that finishes while the app is in the background is told in the status bar:
	 * the app's process is no longer in front, though the task list, which shows an app only its
	 * own tasks, still has the picker on top.
	 */
	@Test
	public void sendFinishedInTheBackgroundIsNotified() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startMediaServices();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, PreviewMediaSelectActivity.class);
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));

		NotificationHandler.broadcastTransferFinish(app, "DeskPC", 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10001));
	}

	private static void startMediaServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			if (name.endsWith(".LocalMediaService")) {
				Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), started).create();
			}
		}
	}
}
