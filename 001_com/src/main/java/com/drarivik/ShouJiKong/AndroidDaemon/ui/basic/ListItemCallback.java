/*
 * Runs when an animation for one app finishes. If that app has children, it redraws the adapter
 * only while needsRefresh is still false, then sets needsRefresh so that later mergeResult calls
 * redraw on their own.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

public class ListItemCallback implements AnimationCallback {
    final ListBaseAdapter adapter;

    public ListItemCallback(ListBaseAdapter adapter, AppInfo app, Context context) {
        this.adapter = adapter;
        this.app = app;
        this.context = context;
    }

    public AppInfo app;
    public Context context;

    @Override
    public void taskFinished() {
        if (app != null && app.children != null) {
            if (!adapter.needsRefresh) {
                adapter.notifyDataSetChanged();
            }
            adapter.needsRefresh = true;
        }
    }
}
