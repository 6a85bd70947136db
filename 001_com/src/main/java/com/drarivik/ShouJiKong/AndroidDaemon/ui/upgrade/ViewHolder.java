package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Row views of the upgrade list kept in a row's tag: an app row or the ignored-section header.
 */
class ViewHolder {
    UpdateItemView upgradeItemView;
    UpdateIgnoreTitleView ignoreTitleView;
}
