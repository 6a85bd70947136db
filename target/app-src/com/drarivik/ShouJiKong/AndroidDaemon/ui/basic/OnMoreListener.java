package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * Callback with no arguments for a request for more.
 */
public interface OnMoreListener {

    public void onMore();

}
