package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling container of the catalog page (category grid and catalog lists).
 */
public class JingPinCatalogScrollView extends ScrollView {

    public JingPinCatalogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
