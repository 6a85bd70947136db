/*
 * Message handler that dismisses the owner's popup window whatever the message holds. Exceptions
 * from setFocusable or dismiss are caught and ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;

class PopupDismissHandler implements MessageHandler {
    final MenuPopup owner;

    PopupDismissHandler(MenuPopup owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.popupWindow != null) {
            try {
                owner.popupWindow.setFocusable(false);
                owner.popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
