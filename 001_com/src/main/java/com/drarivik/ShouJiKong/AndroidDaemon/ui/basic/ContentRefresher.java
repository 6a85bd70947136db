/*
 * Runnable that redraws a DownloadButtonHolder's button by calling its refresh, used by
 * thirdAppupgrade when it posts through UiInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

class ContentRefresher implements Runnable {
    final DownloadButtonHolder owner;

    ContentRefresher(DownloadButtonHolder holder) {
        owner = holder;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
