/*
 * Holds the list screen that owns it, and on retry hides that screen's retry view and calls
 * refreshNetworkState(true) on it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;

class CatalogRetryCallback implements RetryCallback {
    final CatalogFragment container;

    CatalogRetryCallback(CatalogFragment fragment) {
        container = fragment;
    }

    @Override
    public void onRetry() {
        container.retryView.hide();
        container.refreshNetworkState(true);
    }
}
