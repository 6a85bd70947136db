package com.drarivik.ShouJiKong.AndroidDaemon.logic.speedup;

/**
 * Told on the main thread how freeing memory goes: each app stopped (with the counts), the memory
 * totals afterwards and the end.
 */
public interface ScanResultListener {
    void onCleanMemory(long totalSize, long availSize);

    void onCleanItem(Integer totalCount, Integer totalSelectedCount, ManageAppItem item);

    void onCleanFinished(Boolean res);
}
