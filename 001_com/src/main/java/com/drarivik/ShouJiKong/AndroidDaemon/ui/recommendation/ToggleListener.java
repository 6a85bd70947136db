/*
 * Receives the app and its new state whenever a RecommendCardView toggle changes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

public interface ToggleListener {
    void onToggled(AppInfo app, boolean selected);
}
