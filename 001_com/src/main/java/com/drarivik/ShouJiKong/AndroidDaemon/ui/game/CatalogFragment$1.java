package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;

/**
 * Retry callback that hides the fragment's retry view, then reloads its data.
 */
class CatalogFragment$1 implements RetryCallback {
    final CatalogFragment container;

    CatalogFragment$1(CatalogFragment fragment) {
        container = fragment;
    }

    @Override
    public void onRetry() {
        container.retryView.hide();
        container.refreshNetworkState(true);
    }
}
