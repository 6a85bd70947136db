package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

/**
 * Receives the new adapter position after the selection moves to a different row.
 */
public interface OnItemChangeListener {

    void onItemChange(int position);

}
