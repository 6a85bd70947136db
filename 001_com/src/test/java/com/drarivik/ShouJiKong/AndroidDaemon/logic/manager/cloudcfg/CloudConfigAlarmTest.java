package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.cloudcfg;

import static com.drarivik.LooperWait.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.service.DaemonProcessApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import server.cloudcfg.CloudConfigServer;

/** The daemon's start pulls the cloud config once and schedules the daily alarm, whose firing pulls it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudConfigAlarmTest.App.class)
public class CloudConfigAlarmTest {
	static final String DOC = "cms/config/notify_test.json";
	static CloudConfigServer server;

	/** The daemon process, with the cloud config setting pointed at a fresh stand-in before it starts. */
	public static class App extends DaemonProcessApp {
		@Override
		public void onCreate() {
			server = new CloudConfigServer();
			try {
				server.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			server.publish(DOC, "{\"data\":{\"enable\":1,\"max_count\":2,\"time_interval\":5}}");
			System.setProperty("sjk.cloudcfg.host", server.getHost());
			super.onCreate();
		}
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("sjk.cloudcfg.host");
	}

	@Test
	public void startPullsAndDailyAlarmPullsAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final SharedPreferences sp = app.getSharedPreferences("app_upgrade_preference", Context.MODE_PRIVATE);
		assertTrue(await(() -> sp.getInt("notify_update_max_count", 0) == 2));

		server.publish(DOC, "{\"data\":{\"enable\":0,\"max_count\":4,\"time_interval\":9}}");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm daily = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.interval == AlarmManager.INTERVAL_DAY) {
				daily = a;
			}
		}
		daily.operation.send();
		assertTrue(await(() -> sp.getInt("notify_update_max_count", 0) == 4
				&& sp.getInt("notify_update_time_interval", 0) == 9));
	}
}
