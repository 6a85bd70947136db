/*
 * Caches the child views of one inflated catalog row so TagCatalogAdapter.getView can rebind a
 * recycled row without looking them up again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class ViewHolder {

    TextView titleView;
    TextView subtitleView;
    AppIconImageView icon;
    View topDivider;
    View bottomDivider;

    final TagCatalogAdapter adapter;

    ViewHolder(TagCatalogAdapter adapter) {
        this.adapter = adapter;
    }
}
