package com.drarivik.transfer.transfer.widget;

/**
 * Told by KProgressBar when its shown value moves and when it reaches the end.
 */
public interface ProgressListener {
    void onProgressAt(int progress);

    void onProgressFinished();
}
