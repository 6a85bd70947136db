/*
 * Android Service that hands each binding client the same KmqServerBinder, created lazily on the
 * first bind with the application context.
 */
package com.drarivik.transfer.kmq.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KmqServerService extends Service {

    private KmqServerBinder mKmqServerBinder;

    @Override
    public IBinder onBind(Intent intent) {
        if (mKmqServerBinder == null) {
            mKmqServerBinder = new KmqServerBinder(getApplicationContext());
        }
        return mKmqServerBinder;
    }
}
