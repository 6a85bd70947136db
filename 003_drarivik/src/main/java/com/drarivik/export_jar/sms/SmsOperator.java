package com.drarivik.export_jar.sms;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS actions the PC asks for: list, mark read, send (the sent result comes back through
 * SJarPendingReceiver to SmsEventService) and delete. Results: 0 done, 1 failed.
 */
public class SmsOperator {
    private static final Uri SMS = Uri.parse("content://sms");

    /** The phone's SMS, newest first, each under the keys of the new-SMS push plus type and read. */
    public static JSONArray list(Context context) {
        JSONArray list = new JSONArray();
        Cursor c = context.getContentResolver().query(SMS, new String[]{"_id", "thread_id", "address", "body", "date", "type", "read"},
                null, null, "date DESC");
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.put(new JSONObject().put("msg_id", c.getLong(0)).put("thread_id", c.getLong(1)).put("msg_phone", c.getString(2))
                        .put("content", c.getString(3)).put("recvtime", c.getLong(4)).put("type", c.getInt(5)).put("read", c.getInt(6)));
            }
        } catch (JSONException e) {
            // a value JSON cannot hold: the list so far
        } finally {
            c.close();
        }
        return list;
    }

    public static int markRead(Context context, long msgId, int unused) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        return context.getContentResolver().update(SMS, values, "_id=?", new String[]{String.valueOf(msgId)}) > 0 ? 0 : 1;
    }

    public static int delete(Context context, long msgId) {
        return context.getContentResolver().delete(SMS, "_id=?", new String[]{String.valueOf(msgId)}) > 0 ? 0 : 1;
    }

    public static int send(Context context, SmsBatch sms) {
        if (sms.getPhoneNumber() == null || sms.getContent() == null) {
            return 1;
        }
        try {
            // the SIM the PC chose (the sub_id it was given with each SMS), else the default SIM
            SmsManager manager = sms.getSimId() >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    ? SmsManager.getSmsManagerForSubscriptionId(sms.getSimId()) : SmsManager.getDefault();
            // a text that fits one part in any encoding (70 UCS-2 chars) needs no splitting
            ArrayList<String> parts = sms.getContent().length() <= 70
                    ? new ArrayList<String>(Collections.singletonList(sms.getContent()))
                    : manager.divideMessage(sms.getContent());
            int code = PendingSentRegistry.add(sms);
            Intent intent = new Intent("com.android.mms.transaction.MESSAGE_SENT");
            intent.setClassName(context, "com.drarivik.IMicroService.boardcast.SJarPendingReceiver");
            intent.putExtra("request_code", code);
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            for (int i = 0; i < parts.size(); i++) {
                Intent part = new Intent(intent).putExtra("last", i == parts.size() - 1);
                sentIntents.add(PendingIntent.getBroadcast(context, code * 16 + i, part, PendingIntent.FLAG_IMMUTABLE));
            }
            manager.sendMultipartTextMessage(sms.getPhoneNumber(), null, parts, sentIntents, null);
            ContentValues values = new ContentValues();
            values.put("address", sms.getPhoneNumber());
            values.put("body", sms.getContent());
            values.put("date", System.currentTimeMillis());
            values.put("read", 1);
            values.put("type", 2);
            context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
