package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Told of the self-upgrade download: state (1 progress, 3 finished), an extra code and the
 * progress percentage.
 */
public interface DownloadListener {
    void onUpdate(int state, int extra, int progress);

    /** Told the number of rows the upgrade list now shows; listeners that show no count ignore it. */
    default void onItemCountChanged(int count) {
    }
}
