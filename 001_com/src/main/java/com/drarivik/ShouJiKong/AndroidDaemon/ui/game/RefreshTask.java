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
        fragment.refreshTask = null;
        if (!cancelled && fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
