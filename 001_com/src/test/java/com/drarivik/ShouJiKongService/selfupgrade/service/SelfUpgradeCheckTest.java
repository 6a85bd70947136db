package com.drarivik.ShouJiKongService.selfupgrade.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.selfupgrade.SelfUpgradeManager;
import com.drarivik.ShouJiKongService.upgrade.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.upgrade.UpgradeServer;

/**
 * The self-upgrade check, started on Wi-Fi by the app's trigger, asks the upgrade server stand-in,
 * downloads the newer APK and posts the install notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeCheckTest {
	@Test
	public void checkFindsAndDownloadsNewerVersion() throws Exception {
		// The app's Application chain (SelfUpgradeApplication) has set up the self-upgrade module.
		assertTrue(RuntimeEnvironment.getApplication() instanceof KApplication);
		UpgradeServer server = new UpgradeServer(0).add(7, "7.0", new byte[40000]).start();
		try {
			HttpConfig.mAppUpdUrl = server.baseUrl() + "/app/api/autoUpdate.json?";
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// on Wi-Fi the app's trigger starts the service by its action
			Shadows.shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
							android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
			SelfUpgradeService.triggerAutoSelfUpgrade(RuntimeEnvironment.getApplication(), "test");
			android.content.Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			while (started != null && !"com.drarivik.ShouJiKongService.service.SELFUPGRADE_SERVICE".equals(started.getAction())) {
				started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
			assertEquals(SelfUpgradeService.class.getName(),
					RuntimeEnvironment.getApplication().getPackageManager().resolveService(started, 0).serviceInfo.name);
			Robolectric.buildService(SelfUpgradeService.class, started).create().startCommand(0, 1);
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < 200 && Shadows.shadowOf(nm).size() == 0; i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			assertTrue(SelfUpgradeManager.hasNewVersion());
			assertEquals(7, SelfUpgradeManager.getVersionData().getVersionCode());
			assertEquals(1, Shadows.shadowOf(nm).size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aSecondStartLeavesTheRunningCheckGoing() throws Exception {
		// a server that takes the connection and never answers keeps the first check running
		java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		HttpConfig.mAppUpdUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/app/api/autoUpdate.json?";
		ServiceController<SelfUpgradeService> service = Robolectric.buildService(SelfUpgradeService.class).create().startCommand(0, 1);
		try {
			service.startCommand(0, 2);
			assertFalse(Shadows.shadowOf(service.get()).isStoppedBySelf());
		} finally {
			silent.close();
		}
		// with the server gone the check fails, and that ends the service
		for (int i = 0; i < 200 && !Shadows.shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(25);
		}
		assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
	}
}
