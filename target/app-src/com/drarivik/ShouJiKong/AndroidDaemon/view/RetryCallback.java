package com.drarivik.ShouJiKong.AndroidDaemon.view;

/**
 * Called when the user taps the panel of a RetryView.
 */
public interface RetryCallback {
    public void onRetry();
}
