package com.drarivik.ShouJiKongService.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKongService.upgrade.AppUpgradeManager;
import com.drarivik.ShouJiKongService.upgrade.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.zip.CRC32;

import server.upgrade.UpgradeServer;

/**
 * The app's automatic self-upgrade on Wi-Fi: triggerAutoSelfUpgrade starts UpgradeService, which
 * finds the stand-in server's newer version, downloads it and posts the install notification.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {
    @Test
    public void autoUpgradeOnWifiDownloadsTheNewVersionAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpgradeServer server = new UpgradeServer(0).add(99, "9.9", "new apk bytes".getBytes()).start();
        HttpConfig.mAppUpdUrl = server.baseUrl() + "/app/api/autoUpdate.json?";
        try {
            UpgradeService.triggerAutoSelfUpgrade(app, "test");
            Intent started = null;
            for (Intent i : shadowOf(app).getAllStartedServices()) {
                started = "com.drarivik.ShouJiKongService.service.UPGRADE_SERVICE".equals(i.getAction()) ? i : started;
            }
            assertNotNull(started);
            assertEquals(UpgradeService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
            Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 200 && shadowOf(notifications).getNotification(100001) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(shadowOf(notifications).getNotification(100001));
            assertEquals("new apk bytes".length(), new File(AppUpgradeManager.getApkFilePath()).length());
        } finally {
            server.stop();
        }
    }

    /** The market's own upgrade downloaded in the background: a complete download is offered for install. */
    @Test
    public void marketUpgradeDownloadedInTheBackgroundIsOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UiInstance.getInstance(); // made on the main thread, as the app's screens do
        byte[] apk = "new apk bytes".getBytes();
        UpgradeServer server = new UpgradeServer(0).add(99, "9.9", apk).start();
        try {
            CRC32 crc = new CRC32();
            crc.update(apk);
            UpdateInfo info = new UpdateInfo();
            info.setApkUrl(server.baseUrl() + "/apk/99.apk");
            info.setCrc(Long.toHexString(crc.getValue()));
            com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager.getInstance(info)
                    .startDownload(info.getApkUrl(), true);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 200 && shadowOf(notifications).getNotification(18) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(app.getString(StringRes.self_update_ready_title), shadowOf(notifications).getNotification(18).tickerText);
        } finally {
            server.stop();
        }
    }
}
