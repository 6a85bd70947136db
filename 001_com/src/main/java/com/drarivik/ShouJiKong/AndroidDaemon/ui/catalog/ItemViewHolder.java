/*
 * Holds the views NovelCatalogAdapter wires for clicks and the top-three badge, kept as the item
 * view's tag so a recycled row can be rebound.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * 分类Item View Holder
 */
class ItemViewHolder {
    public View badgeView;
    public CatalogNovelAppItemView itemView;
    public View titleClickView;
    public AppIconImageView coverView;

}
