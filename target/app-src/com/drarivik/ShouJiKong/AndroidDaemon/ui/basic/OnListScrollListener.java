package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.widget.AbsListView;

/**
 * Same method signatures as AbsListView.OnScrollListener. ListBaseAdapter implements it.
 */
public interface OnListScrollListener {

    /**
     * Called while the list is scrolled.
     *
     * @param view             the list being scrolled
     * @param firstVisibleItem the index of the first visible cell
     * @param visibleItemCount the number of visible cells
     * @param totalItemCount   the number of items in the list adapter
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * Called when the scroll state of the list changes.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState);
}
