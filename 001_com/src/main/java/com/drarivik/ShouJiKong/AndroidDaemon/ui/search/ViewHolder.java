/*
 * Caches one search-tip row's child views, so SearchTipAdapter.getView can rebind a recycled row
 * without repeated findViewById calls.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    View topDivider;
    View bottomDivider;
    TextView textView;
    TextView titleView;
    ImageView deleteIcon;
    ImageView iconView;
    final SearchTipAdapter adapter;

    ViewHolder(SearchTipAdapter adapter) {
        this.adapter = adapter;
    }
}
