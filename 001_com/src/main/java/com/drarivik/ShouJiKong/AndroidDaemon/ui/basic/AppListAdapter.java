package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the app list adapters that keep their own items: pages append loaded items and clear
 * them, and loadImages tells rows whether images may load (not while the list flings).
 */
public abstract class AppListAdapter extends BaseAdapter {
    protected boolean loadImages = true;

    public void setScrollable(boolean scrollable) {
        this.loadImages = scrollable;
    }

    public boolean isScrollable() {
        return loadImages;
    }

    public abstract void appendItems(ArrayList<?> items);

    public abstract void clearItems();

    /** Drops the items when the page goes away. */
    public void release() {
        clearItems();
    }
}
