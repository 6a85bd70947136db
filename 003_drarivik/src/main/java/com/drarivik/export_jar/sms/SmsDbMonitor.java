package com.drarivik.export_jar.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.export_jar.manager.CMsgPushManager;

/**
 * Watches the SMS store while a PC session is open; a new inbox row is pushed to the PC (for
 * messages whose broadcast this app does not get).
 */
public class SmsDbMonitor extends ContentObserver {
    private static SmsDbMonitor sInstance;
    private final Context context;
    private boolean registered = false;

    private SmsDbMonitor(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SmsDbMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmsDbMonitor(context);
        }
        return sInstance;
    }

    public synchronized void register() {
        if (!registered) {
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, this);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(this);
            registered = false;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        long id = SmsEventService.newestInboxId(context);
        if (id > 0) {
            CMsgPushManager.pushRecvSms(context, null, 2, id);
        }
    }
}
