/*
 * When run, clears the RecommendationFragment's refreshTask and refreshes its adapter, unless
 * cancelled was set first or the adapter is null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

/**
 *
 * 延时刷新UI
 */
class DelayedRefreshRunnable implements Runnable {

    public boolean cancelled;
    final RecommendationFragment owner;

    public DelayedRefreshRunnable(RecommendationFragment outer) {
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
