/*
 * Handles a tap on the popup's recommendation row: it closes the tab popup first, then, if a tab
 * switcher is set, selects main tab 0 and passes 1 and the stored activity to finishActivity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

final class RecommendClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        TabPopupMenu.dismiss();
        if (TabPopupMenu.tabListener != null) {
            TabPopupMenu.tabListener.setMainTabCurrentTab(0);
            UiInstance.getInstance().finishActivity(1, TabPopupMenu.activity);
        }
        Logger.debug(TabPopupMenu.TAG, "poprecommendationLayout onclick!");
    }
}
