package com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stops the given apps' background processes one after another, then reads the memory totals
 * again.
 */
public class MemoryCleanTask extends MemoryTaskBase {
    private final ScanResultListener listener;

    public MemoryCleanTask(ScanResultListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    public void start(final ArrayList<ManageAppItem> items) {
        final ArrayList<ManageAppItem> list = new ArrayList<ManageAppItem>(items);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size() && !cancelled; i++) {
                    final ManageAppItem item = list.get(i);
                    activityManager.killBackgroundProcesses(item.getPackageName());
                    final int done = i + 1;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCleanItem(done, list.size(), item);
                        }
                    });
                }
                readMemory();
                endTime = System.currentTimeMillis();
                final long total = totalMemory;
                final long avail = availMemory;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCleanMemory(total, avail);
                        listener.onCleanFinished(Boolean.TRUE);
                    }
                });
            }
        });
    }
}
