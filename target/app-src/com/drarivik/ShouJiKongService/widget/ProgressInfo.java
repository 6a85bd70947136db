package com.drarivik.ShouJiKongService.widget;

/**
 * Plain holder of the counts and byte figures KProgressHeader reads on finish.
 */
final class ProgressInfo {
    int finishedCount;
    int totalCount;
    long transferredBytes;
    long totalBytes;
    boolean showSpeed;

    ProgressInfo() {
    }
}
