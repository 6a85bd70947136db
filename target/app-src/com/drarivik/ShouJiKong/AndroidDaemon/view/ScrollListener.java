package com.drarivik.ShouJiKong.AndroidDaemon.view;

/**
 * Receives the new and previous scroll positions of an ObservableScrollView.
 */
public interface ScrollListener {

    void onScrollChanged(ObservableScrollView view,
            int scrollX, int scrollY, int oldx, int oldy);

}
