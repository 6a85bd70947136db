/*
 * Caches the views of one two-entry catalog row so getView finds them once per inflated view and
 * reuses them through the view's tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * 类型页面两个应用的视图封装
 */
class CatalogViewHolder2 {
    final HomeCatalogAdapter adapter;
    TextView title; // 分隔标题
    AppIconImageView icon; // 图标
    TextView name; // 名称
    AppIconImageView icon2; // 图标
    TextView name2; // 名称
    View row;
    View divider; // 分隔符
    
    CatalogViewHolder2(HomeCatalogAdapter adapter) {
        this.adapter = adapter;
    }

}
