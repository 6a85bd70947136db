package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;

/**
 * Callback for android.os.Message objects.
 */
public interface MessageHandler {

    /**
     * The implementer decides how each message is handled.
     */
    void handleMessage(Message message);
}
