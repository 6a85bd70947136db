package com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Memory speed-up: the scan lists the running background apps (not system ones, not this app)
 * and the clean stops the selected ones.
 */
@RunWith(RobolectricTestRunner.class)
public class MemorySpeedupTest {

    static class Recorder implements ScanProgressListener, ScanResultListener {
        final ArrayList<ManageAppItem> scanned = new ArrayList<ManageAppItem>();
        final ArrayList<ManageAppItem> cleaned = new ArrayList<ManageAppItem>();
        boolean scanDone;
        boolean cleanDone;

        public void onScanMemory(long totalSize, long availSize) {}
        public void onScanItem(Integer totalCount, Integer totalSelectedCount, ManageAppItem item) { scanned.add(item); }
        public void onScanFinished(Boolean res) { scanDone = true; }
        public void onCleanMemory(long totalSize, long availSize) {}
        public void onCleanItem(Integer totalCount, Integer totalSelectedCount, ManageAppItem item) { cleaned.add(item); }
        public void onCleanFinished(Boolean res) { cleanDone = true; }
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg});
        p.importance = importance;
        return p;
    }

    private static void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void waitFor(Recorder r, boolean clean) throws InterruptedException {
        for (int i = 0; i < 100 && !(clean ? r.cleanDone : r.scanDone); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanListsBackgroundAppsAndCleanStopsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.cached", false);
        install("com.example.visible", false);
        install("com.example.system", true);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                process(app.getPackageName(), 1, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.example.cached", 2, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.example.visible", 3, ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE),
                process("com.example.system", 4, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));

        Recorder r = new Recorder();
        new MemoryScanTask(r, app).start();
        waitFor(r, false);
        assertTrue(r.scanDone);
        assertEquals(2, r.scanned.size());
        assertEquals("com.example.cached", r.scanned.get(0).getPackageName());
        assertEquals(0, r.scanned.get(0).getType());
        assertEquals(1, r.scanned.get(1).getType());

        ArrayList<ManageAppItem> selected = new ArrayList<ManageAppItem>(r.scanned.subList(0, 1));
        new MemoryCleanTask(r, app).start(selected);
        waitFor(r, true);
        assertTrue(r.cleanDone);
        assertEquals(1, r.cleaned.size());
        assertEquals("com.example.cached", shadowOf(am).getBackgroundPackage());
    }
}
