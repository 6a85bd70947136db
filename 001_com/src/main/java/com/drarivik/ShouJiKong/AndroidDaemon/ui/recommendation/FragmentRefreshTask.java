/*
 * A one-shot delayed redraw of the fragment's adapter: it first clears the fragment's
 * pendingRefresh field, then redraws only if the cancelled flag is still false and the adapter
 * exists.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

class FragmentRefreshTask implements Runnable {

    final TopicRecommendFragment fragment;
    public boolean cancelled;

    public FragmentRefreshTask(TopicRecommendFragment fr) {
        fragment = fr;
        cancelled = false;
    }

    @Override
    public void run() {
        fragment.pendingRefresh = null;
        if (cancelled)
            return;
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }

}
