package com.drarivik.ShouJiKongService.widget;

/**
 * KProgressBar posts these through its shared handler instead of calling them inline.
 */
public interface ProgressListener {
    void onProgressAt(int progress);

    void onProgressFinished();
}
