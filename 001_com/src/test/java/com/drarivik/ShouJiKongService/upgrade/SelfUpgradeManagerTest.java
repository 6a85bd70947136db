package com.drarivik.ShouJiKongService.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.upgrade.UpgradeServer;

/**
 * The self-upgrade check asks the stand-in upgrade server, finds the newer version it holds and
 * downloads its APK.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeManagerTest {
    @Test
    public void checkFindsANewerVersionAndDownloadsIt() throws Exception {
        UpgradeServer server = new UpgradeServer(0).add(99, "9.9", "new apk bytes".getBytes()).start();
        HttpConfig.mAppUpdUrl = server.baseUrl() + "/app/api/autoUpdate.json?";
        final List<Integer> states = new ArrayList<>();
        final CheckVersion[] found = new CheckVersion[1];
        try {
            SelfUpgradeManager manager = new SelfUpgradeManager(RuntimeEnvironment.getApplication(),
                    new SelfUpgradeManager.SelfUpgradeEventListener() {
                        public void onSelfUpgradeEvent(int state, CheckVersion v) {
                            states.add(state);
                            found[0] = v;
                        }

                        public int getType() {
                            return TYPE_ALARM;
                        }
                    }, null);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            manager.sendVersionCheck();
            waitFor(states, 2);
            assertEquals(99, found[0].getVersionCode());
            assertTrue(manager.startToDownLoad());
            waitFor(states, 6);
            File apk = new File(AppUpgradeManager.getApkFilePath());
            assertEquals("new apk bytes".length(), apk.length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewCheckDropsTheResendOfAFailedOne() throws Exception {
        UpgradeServer server = new UpgradeServer(0).add(99, "9.9", "new apk bytes".getBytes()).start();
        // the first check asks a path the server does not serve, fails and schedules a resend in 3 s
        HttpConfig.mAppUpdUrl = server.baseUrl() + "/app/api/none.json?";
        final List<Integer> states = new ArrayList<>();
        try {
            SelfUpgradeManager manager = new SelfUpgradeManager(RuntimeEnvironment.getApplication(),
                    new SelfUpgradeManager.SelfUpgradeEventListener() {
                        public void onSelfUpgradeEvent(int state, CheckVersion v) {
                            states.add(state);
                        }

                        public int getType() {
                            return TYPE_ALARM;
                        }
                    }, null);
            manager.sendVersionCheck();
            for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                    < android.os.SystemClock.uptimeMillis() + 2000; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            HttpConfig.mAppUpdUrl = server.baseUrl() + "/app/api/autoUpdate.json?";
            manager.sendVersionCheck();
            waitFor(states, 2);
            // the old resend is due now; the new check has already answered
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(states.toString(), 1, java.util.Collections.frequency(states, 2));
        } finally {
            server.stop();
        }
    }

    private static void waitFor(List<Integer> states, int state) throws InterruptedException {
        for (int i = 0; i < 200 && !states.contains(state); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(states.toString(), states.contains(state));
    }
}
