/*
 * Caches the child views of one catalog_normal_item row so NormalCatalogAdapter.getView can rebind
 * a recycled row without repeating findViewById. It is stored as the row view's tag and read back
 * on reuse.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class CatalogViewHolder {
    final NormalCatalogAdapter adapter;
    TextView titleView;
    GridView gridView;
    AppIconImageView iconView;
    TextView nameView;
    AppIconImageView secondIconView;
    TextView secondNameView;
    View rowView;
    View footerRow;

    CatalogViewHolder(NormalCatalogAdapter a) {
        adapter = a;
    }
}
