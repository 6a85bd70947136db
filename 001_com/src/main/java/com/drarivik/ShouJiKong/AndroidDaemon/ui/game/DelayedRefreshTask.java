/*
 * Posted by GameCatalogFragment.scheduleRefresh; when it runs it first clears the fragment's
 * refreshTask, then refreshes the catalog adapter unless cancelled was set.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

class  DelayedRefreshTask implements Runnable{
    
    final GameCatalogFragment fragment;
    public boolean cancelled;

    public DelayedRefreshTask(GameCatalogFragment fragment) {
        this.fragment = fragment;
        cancelled = false;
    }

    @Override
    public void run() {
        fragment.refreshTask = null;
        if (!cancelled) {
            if (fragment.catalogAdapter != null) {
                fragment.catalogAdapter.notifyDataSetChanged();
            }
        }
    }

}
