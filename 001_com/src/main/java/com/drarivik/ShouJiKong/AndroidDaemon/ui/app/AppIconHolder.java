/*
 * Groups an icon view with the app info and package name it goes with, plus an owning
 * RecommendationFragment; it only stores these four values and has no behavior.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class AppIconHolder {
    final RecommendationFragment owner;
    AppIconImageView iconView;
    AppInfo appInfo;
    String packageName;

    public AppIconHolder(RecommendationFragment outer, AppIconImageView appIconImageView, AppInfo info, String packageName) {
        owner = outer;
        iconView = appIconImageView;
        appInfo = info;
        this.packageName = packageName;
    }
}
