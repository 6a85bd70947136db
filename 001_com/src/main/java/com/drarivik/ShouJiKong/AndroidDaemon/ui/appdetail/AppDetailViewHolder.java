package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppGridItemView;

/**
 * View holder of a recommended-app cell of AppDetailListAdapter: the grid or row view and its
 * download button.
 */
class AppDetailViewHolder {
    AppGridItemView gridItemView;
    AppdetailRecmdAppView recmdView;
    View downloadButton;
}
