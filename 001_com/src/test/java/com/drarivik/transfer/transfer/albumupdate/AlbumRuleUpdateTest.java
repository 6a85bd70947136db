package com.drarivik.transfer.transfer.albumupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.AlbumClassifyDbHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.service.LocalMediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import server.albumrule.AlbumRuleServer;

/**
 * Album classification rules: the start of the transfer module schedules the update alarm; when
 * it fires, the rules of the installed apps are fetched from the rule server (stand-in on
 * 127.0.0.1) and stored.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the stand-in's package listed), so the app's singletons start fresh here.
@Config(application = KApplication.class, instrumentedPackages = "server.albumrule")
public class AlbumRuleUpdateTest {
	private AlbumRuleServer server;

	@Before
	public void startServer() throws Exception {
		server = new AlbumRuleServer(0).rule("com.example.snap",
				"{\"package_name\":\"com.example.snap\",\"names\":\"Snap\",\"cnames\":\"SnapCam\",\"version\":1,"
						+ "\"status\":1,\"groups\":1,\"rules\":{\"backup_paths\":[\"Snap/Pictures/\"],\"status\":1}}").start();
		System.setProperty("album.rule.server", server.baseUrl() + "/v1");
		System.setProperty("album.config.server", server.baseUrl() + "/config/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void scheduledUpdateFetchesAndStoresRules() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.snap";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		shadowOf(app.getPackageManager()).installPackage(pkg);

		Intent started = shadowOf((android.app.Application) app).getNextStartedService();
		while (!LocalMediaService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf((android.app.Application) app).getNextStartedService();
		}
		Robolectric.buildService(LocalMediaService.class, started).create();
		PendingIntent update = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (AlarmScheduler.ALBUM_CLASSIFY_ALARM.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				update = a.operation;
			}
		}
		update.send();

		String stored = null;
		for (int i = 0; i < 300 && stored == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			Cursor c = AlbumClassifyDbHelper.getInstance(app).query("album_classify_rule",
					new String[] {"name"}, "package_name=?", new String[] {"com.example.snap"});
			try {
				if (c != null && c.moveToFirst()) {
					stored = c.getString(0);
				}
			} catch (IllegalStateException closedMeanwhile) {
				// the update task closes the database when it is done: ask again
			}
			if (c != null) {
				c.close();
			}
		}
		assertEquals("Snap", stored);
		assertTrue(server.ruleRequests > 0);
	}
}
