package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;

public interface CatalogViewBinder {

    /**
     * Gives a view type code for a list position.
     */
    int getViewType(int i);

    void bindHeader(View view, int section, int flags);

}
