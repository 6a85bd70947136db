/*
 * Delayed task that reruns the owner's initData and adapter notification unless it has been
 * cancelled.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

/**
 * 延迟刷新列表
 */
class RefreshRunnable implements Runnable {
    final DownloadTaskFragment owner;
    public boolean cancelled;

    public RefreshRunnable(DownloadTaskFragment owner) {
        this.owner = owner;
        cancelled = false;
    }

    @Override
    public void run() {
        // Clears the owner's reference first, whether or not the task was cancelled.
        owner.refreshRunnable = null;
        if (!cancelled) {
            owner.initData();
            if (owner.adapter != null) {
                owner.adapter.notifyDataSetChanged();
            }
        }
    }
}
