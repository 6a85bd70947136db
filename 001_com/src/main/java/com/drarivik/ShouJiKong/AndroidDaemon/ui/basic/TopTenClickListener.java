/*
 * Handles a tap on the popup's top ten row: it closes the tab popup first, then, if a tab switcher
 * is set, selects main tab 1 and passes 1 and the stored activity to finishActivity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

final class TopTenClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        TabPopupMenu.dismiss();
        if (TabPopupMenu.tabListener != null) {
            TabPopupMenu.tabListener.setMainTabCurrentTab(1);
            UiInstance.getInstance().finishActivity(1, TabPopupMenu.activity);
        }
        Logger.debug(TabPopupMenu.TAG, "poptoptenLayout onclick!");
    }
}
