package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;

/**
 * Adapter interface. The list adapter must implement this interface.
 */
public interface PinnedHeaderAdapter {

    /**
     * Computes the desired state of the pinned header for the given position of the first visible
     * list item: 0 hides the header, 1 shows it at the top of the list, 2 shows it pushed up by
     * the first visible item.
     */
    int getHeaderState(int position);

    /**
     * Configures the pinned header view to match the first visible list item.
     *
     * @param header pinned header view.
     * @param position position of the first visible list item.
     * @param alpha fading of the header view.
     */
    void configureHeader(View header, int position, int alpha);
}
