package com.drarivik.export_jar.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.export_jar.manager.CMsgPushManager;

/**
 * Pushes SMS events to the PC: a received SMS (SMS_RECEIVED, newest inbox row, 2306) and the
 * sent result of an SMS the PC sent (MESSAGE_SENT from SJarPendingReceiver, 2308: 0 sent, 1 not).
 */
public class SmsEventService {
    private static SmsEventService sInstance;
    private final Context context;

    private SmsEventService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SmsEventService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmsEventService(context);
        }
        return sInstance;
    }

    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            long id = newestInboxId(context);
            if (id > 0) {
                CMsgPushManager.pushRecvSms(context, null, 1, id);
            }
        } else if ("com.android.mms.transaction.MESSAGE_SENT".equals(action)
                || "com.android.mms.transaction.MESSAGE_SENT_END".equals(action)) {
            if (!intent.getBooleanExtra("last", true)) {
                return;
            }
            SmsBatch sms = PendingSentRegistry.take(intent.getIntExtra("request_code", -1));
            if (sms != null) {
                int result = intent.getIntExtra("result", Activity.RESULT_OK) == Activity.RESULT_OK ? 0 : 1;
                CMsgPushManager.pushSmsResult(result, sms.getPcId(), sms.getThreadId(), sms.getMsgId());
            }
        }
    }

    /** The id of the newest inbox SMS, or -1. */
    static long newestInboxId(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"_id"},
                null, null, "_id DESC");
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
