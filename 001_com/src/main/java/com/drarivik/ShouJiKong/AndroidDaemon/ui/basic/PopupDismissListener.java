/*
 * Clears TabPopupMenu's shared window field on every dismissal, so the next show builds a fresh
 * popup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    @Override
    public void onDismiss() {
        TabPopupMenu.popupWindow = null;
    }
}
