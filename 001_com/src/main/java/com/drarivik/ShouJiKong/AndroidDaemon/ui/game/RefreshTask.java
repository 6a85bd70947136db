/*
 * Clears the fragment's pendingReload and, unless cancelled or the fragment has no grid adapter,
 * tells that adapter its data changed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

class RefreshTask implements Runnable {

    final CatalogFragment fragment;

    public boolean cancelled;

    public RefreshTask(CatalogFragment fragment) {
        this.fragment = fragment;
        cancelled = false;
    }

    @Override
    public void run() {
        fragment.pendingReload = null;
        if (!cancelled && fragment.gridAdapter != null) {
            fragment.gridAdapter.notifyDataSetChanged();
        }
    }
}
