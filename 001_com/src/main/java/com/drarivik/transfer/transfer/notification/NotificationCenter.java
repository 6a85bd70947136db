package com.drarivik.transfer.transfer.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.drarivik.transfer.KApplication;

/**
 * Removes the module's status-bar notifications by id.
 */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) KApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
