package com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup;

/**
 * Told on the main thread how a memory scan goes: the memory totals, each app found (with the
 * count so far and the count of apps that may be stopped) and the end.
 */
public interface ScanProgressListener {
    void onScanMemory(long totalSize, long availSize);

    void onScanItem(Integer totalCount, Integer totalSelectedCount, ManageAppItem item);

    void onScanFinished(Boolean res);
}
