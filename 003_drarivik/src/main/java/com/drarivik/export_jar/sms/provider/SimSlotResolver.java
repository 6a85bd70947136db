package com.drarivik.export_jar.sms.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.export_jar.sms.SmsBatch;

/**
 * Reads one SMS by id from the SMS store, with the SIM it came in on (sub_id where the store has
 * it); simId holds the SIM of the last message pushed.
 */
public class SimSlotResolver {
    private static SimSlotResolver sInstance;
    public int simId = -1;

    public static synchronized SimSlotResolver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SimSlotResolver();
        }
        return sInstance;
    }

    /** Null when there is no SMS of this id. */
    public SmsBatch querySms(Context context, long id) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, "_id=?",
                new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SmsBatch sms = new SmsBatch();
            sms.setMsgId(id);
            sms.setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow("address")));
            sms.setContent(cursor.getString(cursor.getColumnIndexOrThrow("body")));
            sms.setRecvTime(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
            sms.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
            int sub = cursor.getColumnIndex("sub_id");
            if (sub >= 0) {
                sms.setSimId(cursor.getInt(sub));
            }
            sms.setNickname(sms.getAddress());
            return sms;
        } finally {
            cursor.close();
        }
    }
}
