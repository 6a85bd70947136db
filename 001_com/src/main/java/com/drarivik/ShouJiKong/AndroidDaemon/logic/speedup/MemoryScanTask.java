package com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the running app processes (not this app's) with their memory: background ones (cached or
 * service) are type 0, to be stopped, visible or perceptible ones type 1, kept. Foreground and
 * system apps are left out.
 */
public class MemoryScanTask extends MemoryTaskBase {
    private final ScanProgressListener listener;
    private long releasableSize;
    private long whitelistSize;

    public MemoryScanTask(ScanProgressListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    public MemoryScanTask(ScanProgressListener listener, Context context, boolean quiet) {
        this(listener, context);
    }

    public void start() {
        releasableSize = 0;
        whitelistSize = 0;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    private void scan() {
        readMemory();
        final long total = totalMemory;
        final long avail = availMemory;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onScanMemory(total, avail);
            }
        });
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        Set<String> seen = new HashSet<String>();
        int count = 0;
        int selected = 0;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (cancelled) {
                    break;
                }
                if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName()) || !seen.add(pkg)) {
                        continue;
                    }
                    final ManageAppItem item = new ManageAppItem();
                    item.setPackageName(pkg);
                    item.setName(pkg);
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                        item.setName(String.valueOf(pm.getApplicationLabel(ai)));
                        item.setIcon(pm.getApplicationIcon(ai));
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    item.setSize(processMemory(process.pid));
                    boolean background = process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                    item.setType(background ? 0 : 1);
                    if (background) {
                        releasableSize += item.getSize();
                        selected++;
                    } else {
                        whitelistSize += item.getSize();
                    }
                    count++;
                    final int c = count;
                    final int s = selected;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScanItem(c, s, item);
                        }
                    });
                }
            }
        }
        endTime = System.currentTimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onScanFinished(Boolean.TRUE);
            }
        });
    }

    private long processMemory(int pid) {
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[] {pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return 0;
        }
        return infos[0].getTotalPss() * 1024L;
    }

    /** Memory the type 0 apps hold, in percent of all memory. */
    public int getReleasablePercent() {
        return totalMemory <= 0 ? 0 : (int) (releasableSize * 100 / totalMemory);
    }

    /** Memory of the apps kept running, in bytes. */
    public long getWhitelistSize() {
        return whitelistSize;
    }
}
