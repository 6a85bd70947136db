package com.drarivik.pcservice.backup.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stub service that does nothing and cannot be bound.
 */
public class HeadlessSmsSendService extends Service {
    /**
     * The public no-argument constructor lets the system create the service.
     */
    public HeadlessSmsSendService() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
