/*
 * Runs once after the scheduleRefresh delay: clears the owner's pending-task reference and, unless
 * flagged cancelled, redraws the adapter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

class RefreshTask implements Runnable {
    final RecommendationFragment owner;
    public boolean cancelled;

    RefreshTask(RecommendationFragment recommendationFragment) {
        owner = recommendationFragment;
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
