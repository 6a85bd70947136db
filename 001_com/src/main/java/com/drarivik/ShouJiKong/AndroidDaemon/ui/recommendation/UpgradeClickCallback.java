/*
 * Carries the adapter, the count listener and a snapshot of the remaining count, which
 * NeedListAdapter.onClick hands to upgrade signature dialogs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

public class UpgradeClickCallback {
    public int count;
    public DownloadSizeListener listener;
    final NeedListAdapter adapter;

    public UpgradeClickCallback(NeedListAdapter adapter, DownloadSizeListener listener, int count) {
        this.adapter = adapter;
        this.count = count;
        this.listener = listener;
    }
}
