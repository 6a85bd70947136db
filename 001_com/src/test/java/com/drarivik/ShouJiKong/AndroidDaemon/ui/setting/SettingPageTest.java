package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.service.DaemonProcessApp;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.stat.PathTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.push.PushServer;

/**
 * The settings page (page 10 of the main menu): switching the push and delete-APK toggles stores
 * the new choice, and the page opened again shows it; with push switched off, pushed messages show
 * no notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {

	private static SettingActivity open() {
		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UiInstance.getInstance().startActivity(10, 1, null, new PathTracker(), host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void togglesAreStoredAndShownAgain() {
		boolean push = AppConfig.isPushNotification();
		boolean deleteApk = AppConfig.isDeleteApkAfterSetup();
		SettingActivity page = open();
		((CompoundButton) page.findViewById(IdRes.push_toggle)).toggle();
		((CompoundButton) page.findViewById(IdRes.delete_apk_toggle)).toggle();
		assertEquals(!push, AppConfig.isPushNotification());
		assertEquals(!deleteApk, AppConfig.isDeleteApkAfterSetup());

		SettingActivity again = open();
		assertEquals(!push, ((CompoundButton) again.findViewById(IdRes.push_toggle)).isChecked());
		assertEquals(!deleteApk, ((CompoundButton) again.findViewById(IdRes.delete_apk_toggle)).isChecked());
	}

	/** The daemon process, with the push setting pointed at a fresh push stand-in before it starts. */
	public static class PushApp extends DaemonProcessApp {
		static PushServer push;

		@Override
		public void onCreate() {
			push = new PushServer();
			try {
				push.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			getSharedPreferences("pushpreferences", 0).edit().putString("pushserveraddress", push.getAddress()).commit();
			super.onCreate();
		}
	}

	/**
	 * With the push toggle switched off, a message the push service receives is reported but shows
	 * no notification.
	 */
	@Test
	@Config(application = PushApp.class)
	public void pushSwitchedOffShowsNoNotification() throws Exception {
		try {
			Application app = RuntimeEnvironment.getApplication();
			String key = PushService.getInstance(app).getPushId();
			SettingActivity page = open();
			assertTrue(((CompoundButton) page.findViewById(IdRes.push_toggle)).isChecked());
			((CompoundButton) page.findViewById(IdRes.push_toggle)).toggle();
			for (int i = 0; i < 200 && PushApp.push.subscriberCount(key) != 1; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			PushApp.push.deliver(key, "{\"action\":10101,\"displayType\":1,\"title\":\"Muted news\","
					+ "\"notice\":\"Read it\",\"message\":\"{\\\"pageUrl\\\":\\\"http://127.0.0.1:1/p.html\\\",\\\"display\\\":true}\"}");
			// The app's reporter keeps records under its first context's files dir.
			Field path = KInfocReporter.class.getDeclaredField("filePath");
			path.setAccessible(true);
			File reports = new File((String) path.get(KInfocReporter.getInstance(app)), "kinfoc/mobile_m_push.dat");
			for (int i = 0; i < 200 && !(reports.exists()
					&& new String(Files.readAllBytes(reports.toPath()), "UTF-8").contains("title=Muted news")); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(new String(Files.readAllBytes(reports.toPath()), "UTF-8").contains("title=Muted news"));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(0, shadowOf(nm).getAllNotifications().size());
		} finally {
			PushApp.push.stop();
		}
	}
}
