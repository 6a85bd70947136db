/*
 * Delayed-message handler that closes the tab popup when the 1100 ms timer started by show fires.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

final class PopupTimeoutHandler implements MessageHandler {
    @Override
    public void handleMessage(Message msg) {
        TabPopupMenu.dismiss();
    }
}
