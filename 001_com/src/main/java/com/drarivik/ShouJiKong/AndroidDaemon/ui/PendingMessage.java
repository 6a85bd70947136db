package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;

/**
 * A message queued by UiInstance: the caller's own what and the listener it goes back to.
 */
class PendingMessage {
    final UiInstance owner;
    final int what;
    final Message message;
    final MessageHandler listener;

    PendingMessage(UiInstance owner, int what, Message message, MessageHandler listener) {
        this.owner = owner;
        this.what = what;
        this.message = message;
        this.listener = listener;
    }
}
