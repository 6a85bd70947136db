/*
 * Wraps the Android SMS, MMS and contacts providers for the phone-side service: it hands reply
 * requests to SmsSendService, looks up contacts by phone number or e-mail, resolves conversation
 * thread IDs, finds, reads, marks and deletes stored messages, parses incoming PDUs, inserts
 * outbox rows and changes a message's box type. Each method opens its own cursor and closes it in
 * a finally block, so no cursor outlives a call. Many of the lookup methods are static
 * synchronized, so those calls share the class lock and run one at a time. Most failures are
 * caught inside each method and reported only through its return value: 0, null, false or a status
 * code.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.provider.Telephony.Sms;
import android.telephony.SmsMessage;

import com.drarivik.ShouJiKongService.sms.MessageUris;
import com.drarivik.ShouJiKongService.sms.dual.DualSimStrategy;
import com.drarivik.ShouJiKongService.server.v2.ServerStatusSender;
import com.drarivik.common.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信公共类
 */
public final class SmsUtils {
    /**
     * Matches a whole display address such as "Name" <box> or Name <box>, optionally padded with
     * spaces; group 1 is the name part and group 2 is the text between the angle brackets.
     */
    public static final Pattern addressPattern = Pattern
            .compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    /**
     * Matches a whole string that is one double-quoted run, optionally padded with spaces; group 1
     * is the text inside the quotes.
     */
    public static final Pattern quotedPattern = Pattern
            .compile("\\s*\"([^\"]*)\"\\s*");

    /**
     * Returns 1 for null data, 3 in airplane mode and 0 once the request has been handed to
     * SmsSendService, so 0 means accepted, not delivered. The extras copy every field of the
     * record, including pcMsgId and simId.
     */
    public static int replySms2(Context context, SmsRecord data) {
        if (data == null) {
            LogUtils.Logger.info("tag_sms",
                    "error: SmsUtils replySms() data == null");
            return 1;
        }

        // A non-zero AIRPLANE_MODE_ON value means airplane mode is on. A null context skips this
        // check and counts as not airplane mode.
        boolean isAirPlaneMode = context != null
                && Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        if (isAirPlaneMode) {
            LogUtils.Logger.info("tag_sms",
                    "error: SmsUtils replySms() is air mode");
            // Reports the airplane-mode refusal through ServerStatusSender before returning code
            // 3.
            ServerStatusSender.sendStatus(1, 105, -1);
            return 3;
        }
        /**
         * 采用service发送短信
         */
        Intent intent = new Intent("com.drarivik.sjk.sendsms");
        intent.setClass(context, SmsSendService.class);
        intent.putExtra("address", data.getAddress());
        intent.putExtra("contact_name", data.getDisplayName());
        intent.putExtra("thread_id", data.getThreadId());
        intent.putExtra("body", data.getBody());
        intent.putExtra("message_Id", data.getMsgId());
        intent.putExtra("pcMsgId", data.getPcMsgId());
        intent.putExtra("simId", data.getSimId());
        // The intent goes straight to the handleIntent method of the instance from getInstance
        // rather than through the system's service start, so the action string and class set above
        // are only read by that method.
        SmsSendService.getInstance(context).handleIntent(intent);

        LogUtils.Logger.info("tag_sms",
                "SmsUtils replySms() start service to send sms simId = "
                        + data.getSimId());
        return 0;
    }

    /**
     * Returns the first PhoneLookup match as a ContactInfo. It returns null for a null number, for
     * no match, or when the query throws, because that exception is dropped without logging.
     */
    public static synchronized ContactInfo getPersonIdFromPhone(Context context,
                                                                String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        ContactInfo contact = null;
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    new String[]{BaseColumns._ID, PhoneLookup.DISPLAY_NAME,
                            PhoneLookup.LOOKUP_KEY}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The column indexes follow the projection order: 0 is _ID, 1 is DISPLAY_NAME and
                // 2 is LOOKUP_KEY.
                String personId = String.valueOf(cursor.getLong(0));
                String contactName = cursor.getString(1);
                String lookupKey = cursor.getString(2);
                LogUtils.Logger.info("tag_sms", "Found person: "
                        + personId + ", " + contactName + ", " + lookupKey);
                contact = new ContactInfo(personId, lookupKey, contactName);
            }
        } catch (Exception e1) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contact;
    }

    /**
     * Like getPersonIdFromPhone, but it queries the e-mail lookup URI and logs any exception
     * before returning null.
     */
    public static synchronized ContactInfo getPersonIdFromEmail2(Context context,
                                                                 String email) {
        if (email == null) {
            return null;
        }

        ContactInfo contact = null;

        // 邮箱地址可能是"name"<address>形式，匹配时直接截取尖号之间的数据
        Cursor cursor = null;
        try {
            Matcher matcher = addressPattern.matcher(email);
            cursor = context
                    .getContentResolver()
                    .query(Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri
                                    .encode(matcher.matches() ? matcher.group(2) : email)),
                            new String[]{Email.CONTACT_ID, Email.DISPLAY_NAME,
                                    Email.LOOKUP_KEY}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String personId = String.valueOf(cursor.getLong(0));
                String contactName = cursor.getString(1);
                String lookupKey = cursor.getString(2);
                LogUtils.Logger.info("tag_sms", "Found person: "
                        + personId + ", " + contactName + ", " + lookupKey);
                contact = new ContactInfo(personId, lookupKey, contactName);
            }
        } catch (Exception e1) {
            LogUtils.Logger.info("tag_sms", "getPersonIdFromEmail(): "
                    + e1.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contact;
    }

    /**
     * Queries MessageUris.threadId with one recipient query parameter and returns the first _ID.
     * It returns 0 for a null recipient, an empty result or any exception.
     */
    public static synchronized long getThreadIdFromRecipient(Context context,
                                                             String recipient) {
        if (recipient == null) {
            return 0;
        }

        Cursor cursor = null;
        long threadId = 0;
        Uri.Builder builder = MessageUris.threadId.buildUpon();
        builder.appendQueryParameter("recipient", recipient);
        try {
            cursor = context.getContentResolver().query(builder.build(),
                    new String[]{BaseColumns._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
            }
        } catch (Exception e1) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return threadId;
    }

    /**
     * The return code is inverted from a row count: 0 when at least one row was marked read, and 1
     * when none was, including messageId <= 0 or an unknown msgType. msgType 1 targets the MMS
     * inbox, msgType 0 targets the SMS table, and any other value updates nothing.
     */
    public static synchronized int setMessageRead2(Context context,
                                                   long messageId, int msgType) {
        int result = 0;
        Uri msgUri = null;

        if (messageId > 0) {
            if (1 == msgType) {
                msgUri = Uri.withAppendedPath(MessageUris.mmsInbox,
                        String.valueOf(messageId));
            } else if (msgType == 0) {
                msgUri = Uri.withAppendedPath(MessageUris.sms,
                        String.valueOf(messageId));
            }
            if (msgUri != null) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues(1);
                    // Sms.READ = 1 is the only column written, so the message's type and other
                    // fields are left unchanged.
                    values.put(Sms.READ, 1);
                    result = resolver.update(msgUri, values, null, null);
                } catch (Exception e) {
                    LogUtils.Logger.info("tag_sms",
                            "error: setMessageRead() e = " + e.getMessage());
                }
            }

        }

        LogUtils.Logger.info("tag_sms",
                "setMessageRead() messageId = " + messageId + " result = "
                        + result);

        if (result != 0) {
            return 0;
        }

        return 1;
    }

    /**
     * Searches one conversation for a message of the given box type whose body matches, and
     * returns the newest matching _id or 0. A threadId <= 0 or a null body skips the search and
     * returns 0. A match of 1 also requires an exact date.
     */
    public static synchronized long findMessageId2(final Context context,
                                                   long threadId, final long date, final String body, final int match,
                                                   final int box) {
        LogUtils.Logger.info("tag_sms", "Trying to find message ID");

        long messageId = 0;

        if (threadId > 0 && body != null) {
            /**
             * Query by the exact body first; if a query fails, retry with
             * shorter body prefixes. The first query that runs without error
             * decides the result.
             */
            Cursor cursor = null;
            for (int i = 0; i < 3; i++) {
                try {

                    final String[] PROJECTION = new String[]{
                            BaseColumns._ID, Sms.DATE, Sms.BODY, Sms.TYPE};
                    // The capacity is only a starting size that leaves room for the fixed SQL text
                    // plus the body slice used in this pass.
                    StringBuilder where = new StringBuilder(45 + body.length()
                            / (i + 1));

                    // Pass 0 compares the full body. Passes 1 and 2 use LIKE with the first half
                    // and then the first third of the body; for a 10-character body these are
                    // substring(0,5)+"%" and substring(0,3)+"%". Any % or _ inside the prefix also
                    // acts as a LIKE wildcard.
                    if (i == 0) {
                        where.append(Sms.BODY);
                        where.append(" = ");
                        where.append(DatabaseUtils.sqlEscapeString(body));
                    } else {
                        where.append(Sms.BODY);
                        where.append(" like ");
                        where.append(DatabaseUtils.sqlEscapeString(body
                                .substring(0, body.length() / (i + 1)) + "%"));
                    }
                    where.append(" and ");
                    where.append(Sms.TYPE);
                    where.append(" = ");
                    where.append(box);

                    if (1 == match) {
                        where.append(" and ");
                        where.append(Sms.DATE);
                        where.append(" = ");
                        where.append(date); // date is in ms, as stored in the column
                    }

                    // Querying the conversations URI with the thread ID appended limits rows to
                    // that thread. The "_id DESC" order makes moveToFirst pick the newest match.
                    cursor = context
                            .getContentResolver()
                            .query(ContentUris.withAppendedId(
                                            MessageUris.conversations, threadId),
                                    PROJECTION, where.toString(), null, "_id DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        messageId = cursor.getLong(0);
                    }
                    // The loop stops after the first query that does not throw, even when it found
                    // no row, so a shorter prefix is tried only after an exception.
                    break;
                } catch (Exception e) {
                    LogUtils.Logger.info(
                            "tag_sms",
                            "SmsUtils findMessageId() e = "
                                    + e.getLocalizedMessage());
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            LogUtils.Logger.info("tag_sms",
                    "Message id found = " + messageId);
        }
        return messageId;
    }

    /**
     * Returns the highest _id among inbox-type rows of MessageUris.smsInbox. It returns 0 for a
     * null context, an empty inbox or any exception.
     */
    public static synchronized long getLastReceivedMessageId(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        final String[] PROJECTION = new String[]{BaseColumns._ID};
        final String[] selectionArgs = new String[]{
                String.valueOf(Sms.MESSAGE_TYPE_INBOX)};
        long msgId = 0L;
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(
                    MessageUris.smsInbox, PROJECTION,
                    Sms.TYPE + "=?", selectionArgs, "_id DESC");
            if (c != null && c.moveToFirst()) {
                msgId = c.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return msgId;
    }

    /**
     * Loads one inbox SMS by _id into an SmsRecord. It returns null for a null context, an id <=
     * 0, any row count other than exactly one, or an exception.
     */
    public static SmsRecord getMsgDetail2(Context context, long msgId, DualSimStrategy dualSim) {
        if (context == null || msgId <= 0L) {
            return null;
        }
        final boolean hasDualSim = dualSim != null && dualSim.supportsDualSim();
        // The sixth column is requested only when the strategy reports dual-SIM support, because
        // its name comes from getExtraKey.
        String[] projection = new String[hasDualSim ? 6 : 5];
        projection[0] = BaseColumns._ID;
        projection[1] = Sms.THREAD_ID;
        projection[2] = Sms.ADDRESS;
        projection[3] = Sms.DATE;
        projection[4] = Sms.BODY;
        if (hasDualSim) {
            projection[5] = dualSim.getExtraKey();
        }
        final String[] selectionArgs = new String[]{String.valueOf(msgId)};
        SmsRecord record = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MessageUris.smsInbox,
                    projection, BaseColumns._ID + "=?", selectionArgs, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                long id = cursor.getLong(0);
                long threadId = cursor.getLong(1);
                String address = cursor.getString(2);
                long date = cursor.getLong(3);
                String body = cursor.getString(4);
                // -1 marks the SIM as unknown when there is no dual-SIM column. Otherwise the raw
                // column value is converted by toSimId.
                int simId = -1;
                if (hasDualSim) {
                    simId = dualSim.toSimId(cursor.getInt(5));
                }
                record = new SmsRecord(context, address, body, date, threadId,
                        id, simId);
            }
        } catch (Exception e) {
            LogUtils.Logger.info("tag_sms",
                    "SmsUtils getMsgDetail() e = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return record;
    }

    /**
     * Uses the same 0/1 convention as setMessageRead2: 0 means at least one row was deleted. The
     * message is first marked read as an SMS; that result is ignored, and the delete runs whatever
     * it returned.
     */
    public static int deleteMessage2(Context context, long messageId) {
        int result = 0;
        Uri msgUri = null;
        if (messageId > 0) {
            setMessageRead2(context, messageId, 0);
            msgUri = Uri.withAppendedPath(MessageUris.sms,
                    String.valueOf(messageId));
            if (msgUri != null) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    result = resolver.delete(msgUri, null, null);
                } catch (Exception e) {
                    LogUtils.Logger.info("tag_sms",
                            "error: deleteMessage()  " + e.getMessage());
                }
            }
        }
        LogUtils.Logger.info("tag_sms", "Messages deleted: " + result
                + " msgId = " + messageId);
        if (result != 0) {
            return 0;
        }
        return 1;
    }


    /**
     * Builds SmsMessage objects from the "pdus" extra, which must be an Object[] of byte[]. It
     * returns null when the extra is missing or empty.
     */
    public static final SmsMessage[] getMessagesFromIntent(Intent intent) {
        Object pduArr0[] = (Object[]) intent.getSerializableExtra("pdus");

        if (pduArr0 == null) {
            return null;
        }
        if (pduArr0.length == 0) {
            return null;
        }

        // On failure the messages parsed so far are returned
        SmsMessage msgs[] = null;
        try {
            // If any element is not a byte[], the cast throws here before msgs is created, so the
            // catch returns null.
            byte[][] pduArr = new byte[pduArr0.length][];
            for (int j = 0; j < pduArr0.length; j++) {
                pduArr[j] = (byte[]) pduArr0[j];
            }

            byte[][] pdu = new byte[pduArr.length][];
            // The result array has one slot per PDU from the start, so if createFromPdu fails
            // part-way, the returned array keeps its full length with null slots after the failed
            // index.
            msgs = new SmsMessage[pdu.length];
            for (int i = 0, L = pdu.length; i < L; i++) {
                pdu[i] = pduArr[i];
                msgs[i] = SmsMessage.createFromPdu(pdu[i]);
            }
            return msgs;
        } catch (Exception e) {
            e.printStackTrace();
            return msgs;
        } catch (OutOfMemoryError m) {
            // An OutOfMemoryError is absorbed: a collection is requested and the same partial
            // array is returned.
            System.gc();
            return msgs;
        }
    }

    /**
     * Calls the static Telephony.Threads.getOrCreateThreadId(Context, Set) by reflection, passing
     * null as the receiver. A missing class or method, an invocation failure or a null result all
     * end in the empty catch, and the method returns 0.
     */
    public static synchronized long getThreadIdByReflection(Context context,
                                                            HashSet<String> recipients) {
        long threadId = 0;
        try {
            Class<?> Threads = Class
                    .forName("android.provider.Telephony$Threads");
            Method getOrCreateThreadId = Threads.getMethod(
                    "getOrCreateThreadId", Context.class, Set.class);
            threadId = (Long) getOrCreateThreadId.invoke(null, context,
                    recipients);
        } catch (Exception e) {
        }
        LogUtils.Logger.info("tag_sms",
                "SmsUtils: reflection threadId = " + threadId);
        return threadId;
    }

    /**
     * Appends one "recipient" query parameter per set entry, in iteration order, and returns the
     * first _ID from the threadId URI. It returns 0 when no row comes back or any exception
     * occurs, including a null set.
     */
    public static long getOrCreateThreadId(Context context,
                                           Set<String> recipients) {
        long threadId = 0;

        Cursor cursor = null;
        try {
            Uri.Builder uriBuilder = MessageUris.threadId
                    .buildUpon();

            for (String recipient : recipients) {
                uriBuilder.appendQueryParameter("recipient", recipient);
            }

            final String[] ID_PROJECTION = {BaseColumns._ID};

            Uri uri = uriBuilder.build();
            LogUtils.Logger.info("tag_sms",
                    "getOrCreateThreadId uri: " + uri);

            cursor = context.getContentResolver().query(uri, ID_PROJECTION,
                    null, null, null);

            LogUtils.Logger.info("tag_sms",
                    "getOrCreateThreadId cursor cnt: " + cursor.getCount());
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    threadId = cursor.getLong(0);
                } else {
                    LogUtils.Logger.info("tag_sms",
                            "getOrCreateThreadId returned no rows!");
                }
            }

            LogUtils.Logger.info("tag_sms",
                    "getOrCreateThreadId failed with uri "
                            + uri.toString());

        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return threadId;
    }

    public static Uri addMessageToOutbox(Context context, String address,
                                         String body, Long date, boolean smsDeliveryReport, long threadId,
                                         int simId) {
        if (context == null) {
            return null;
        }

        return addMessageToUri2(context, Uri.parse("content://sms/outbox"),
                address, body, null, date, smsDeliveryReport, threadId, simId);
    }


    /**
     * Builds and inserts one SMS row and returns its URI, or null if the insert throws. READ is
     * always 1 and SUBJECT is always stored as null. The boolean parameter only controls whether
     * STATUS is set to STATUS_PENDING.
     */
    @SuppressWarnings("deprecation")
    private static Uri addMessageToUri2(Context context, Uri uri,
                                        String address, String body, String subject, Long date,
                                        boolean read, long threadId, int simId) {
        ContentValues values = new ContentValues(7);
        ContentResolver resolver = context.getContentResolver();

        values.put(Sms.ADDRESS, address);
        if (date != null) {
            values.put(Sms.DATE, date);
        }
        values.put(Sms.READ, 1);
        values.put(Sms.SUBJECT, (String) null);
        values.put(Sms.BODY, body);
        if (read) {
            values.put(Sms.STATUS, Sms.STATUS_PENDING);
        }

        // A threadId of -1 leaves THREAD_ID out of the values entirely, so the row carries no
        // thread ID from this method.
        if (threadId != -1L) {
            values.put(Sms.THREAD_ID, threadId);
        }

        // Add sim info if is dual sim
        DualSmsManager dualSim = DualSmsManager.getInstance(context);
        // The SIM column is written only when DualSmsManager supports dual SIM and names a column.
        // The caller's simId is converted to a slot index before it is stored.
        if (dualSim.supportsDualSim()) {
            String extraKey = dualSim.getExtraKey();
            if (extraKey != null) {
                values.put(extraKey, Integer.valueOf(dualSim.toSlotIndex(simId)));
            }
        }

        Uri insertedUri = null;
        try {
            insertedUri = resolver.insert(uri, values);
        } catch (Exception e) {
            LogUtils.Logger.info(
                    "tag_sms",
                    "SmsUtils: addMessageToUri() e = "
                            + e.getMessage());
        }

        return insertedUri;
    }

    /**
     * Moves a message to another box type and adjusts its read flag. It returns true only when
     * exactly one row was updated; a null URI, an unsupported type, an exception or any other row
     * count gives false.
     */
    public static boolean updateMessageType(Context context, Uri uri, int newMessageType) {
        boolean result = false;

        if (uri != null) {
            boolean isRead = false;
            boolean isMessageUnread = false;

            switch (newMessageType) {
                // Inbox and draft leave READ untouched, sent and outbox set READ to 1, and failed
                // and queued set READ to 0. The two flags are never both true.
                case Sms.MESSAGE_TYPE_INBOX:
                case Sms.MESSAGE_TYPE_DRAFT: {
                    isRead = false;
                    isMessageUnread = false;
                    break;
                }
                case Sms.MESSAGE_TYPE_SENT:
                case Sms.MESSAGE_TYPE_OUTBOX: {
                    isRead = true;
                    isMessageUnread = false;
                    break;
                }
                case Sms.MESSAGE_TYPE_FAILED:
                case Sms.MESSAGE_TYPE_QUEUED: {
                    isRead = false;
                    isMessageUnread = true;
                    break;
                }
                default: {
                    // An unrecognised type returns before any update, so the row stays as it was.
                    return false;
                }
            }
            ContentValues values = new ContentValues(2);
            values.put(Sms.TYPE, newMessageType);
            if (isMessageUnread) {
                values.put(Sms.READ, 0);
            } else if (isRead) {
                values.put(Sms.READ, 1);
            }

            int rowCount = 0;
            // An update exception is swallowed, leaving rowCount at 0, so the method reports
            // false.
            try {
                rowCount = context.getContentResolver().update(uri, values,
                        null, null);
            } catch (Exception e) {
            }

            if (1 == rowCount) {
                return true;
            }
        }
        return result;
    }

}
