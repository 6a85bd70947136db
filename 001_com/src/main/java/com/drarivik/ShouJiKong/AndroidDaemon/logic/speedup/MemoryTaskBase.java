package com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shared part of the memory scan and clean tasks: runs the work on its own thread, hands results
 * to the main thread, keeps the memory totals and the start and end times.
 */
abstract class MemoryTaskBase {
    final Context context;
    final ActivityManager activityManager;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    volatile boolean cancelled;
    long totalMemory;
    long availMemory;
    long startTime;
    long endTime;

    MemoryTaskBase(Context context) {
        this.context = context.getApplicationContext();
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    void readMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        totalMemory = info.totalMem;
        availMemory = info.availMem;
    }

    void runInBackground(final Runnable work) {
        cancelled = false;
        startTime = System.currentTimeMillis();
        new Thread(work, getClass().getSimpleName()).start();
    }

    void post(Runnable r) {
        if (!cancelled) {
            mainHandler.post(r);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getAvailMemory() {
        return availMemory;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
