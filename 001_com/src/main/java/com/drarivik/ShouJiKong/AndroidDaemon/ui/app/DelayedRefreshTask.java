/*
 * TopTenAppFragment.scheduleRefresh posts this to run after 400 ms; it clears the fragment's
 * refreshTask and refreshes its list unless cancelled or the adapter is null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

/**
 * 延迟刷新
 * 
 */
class DelayedRefreshTask implements Runnable {

    public boolean cancelled;
    final TopTenAppFragment owner;

    public DelayedRefreshTask(TopTenAppFragment outer) {
        owner = outer;
        cancelled = false;
    }

    @Override
    public void run() {
        owner.refreshTask = null;
        if (!cancelled && owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }

}
