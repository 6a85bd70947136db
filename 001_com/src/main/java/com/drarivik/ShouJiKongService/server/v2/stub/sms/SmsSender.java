/*
 * Writes an outgoing text message into the SMS outbox for each recipient, then hands it to the
 * platform for sending. Failures are reported through PushMessages with codes 101 to 104. The
 * constructor copies the recipients, fixes one timestamp and looks up the service center once.
 * sendMessage2 then validates input, stores outbox rows, builds sent and delivery PendingIntents
 * addressed to a receiver component, and sends. Each stored message id is recorded against the PC
 * message id in the shared static pcMsgIds map. checkMmsReceiver sets a static flag that later
 * constructors copy, so it has to run before construction for status reports to be requested.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.telephony.SmsManager;

import com.drarivik.ShouJiKongService.sms.MessageUris;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.ShouJiKongService.server.v2.ServerStatusSender;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class SmsSender {
    private final Context context;
    private final String messageBody;
    private final int addressCount;
    private final String[] addresses;
    private boolean multipart;
    private long timestamp;
    private final String serviceCenter;
    private boolean statusReportRequested;
    /**
     * Static, so one check affects every sender. It is read when a sender is built and again each
     * time delivery intents are made.
     */
    private static boolean mmsReceiverAvailable = false;
    private final long threadId;
    private int pcMsgId = 0;
    /**
     * Shared by all senders: maps an outbox row id to the pcMsgId that requested it. This class
     * only adds entries.
     */
    public static final HashMap<Long,Integer> pcMsgIds = new HashMap<Long,Integer>();
    /**
     * Column order matters: getServiceCenter reads index 0 as the reply-path flag and index 1 as
     * the center address.
     */
    private static final String[] projection = new String[] {
        "reply_path_present", "service_center"
    };
    /**
     * The default of -1 is passed unchanged to the outbox insert and to DualSmsManager.
     */
    private int simId = -1;

    /**
     * Tries to load the messaging app's status receiver class through a restricted package
     * context. Any exception, such as the package being absent, leaves the flag false. It is reset
     * first, so a failed later check clears an earlier true.
     */
    public static void checkMmsReceiver(Context context){
    	
        mmsReceiverAvailable = false;
        if (null != context){
            try{
                ClassLoader classLoader = context.createPackageContext(
                    "com.android.mms", Context.CONTEXT_RESTRICTED).getClassLoader();
                Class<?> receiverClass = classLoader.loadClass("com.android.mms.transaction.MessageStatusReceiver");
                if (null != receiverClass){
                    mmsReceiverAvailable = true;
                }
            }catch (Exception e){
                
            }
        }
    }

    /**
     * threadId <= 0 时发送将返回失败。
     *
     * @param context 
     * @param addresses 
     * @param messageBody 	
     * @param threadId 
     * @param pcMsgId pcMsgId （为下层做好应答准备）
     * @param simId simId
     */
    public SmsSender(Context context, String[] addresses, String messageBody, long threadId, int pcMsgId, int simId){
    	
        this.context = context;
        this.messageBody = messageBody;
        this.addressCount = addresses.length;
        this.addresses = new String[this.addressCount];
        // A copy, so later changes to the caller's array don't change the recipients. A null array
        // fails at the length read above.
        System.arraycopy(addresses, 0, this.addresses, 0, this.addressCount);
        // One timestamp is shared by every outbox row this sender writes.
        this.timestamp = System.currentTimeMillis();
        this.threadId = threadId;
        // Looked up once here. It is null when the thread has no messages or the newest has no
        // reply path, and SmsManager then uses the default service center.
        this.serviceCenter = getServiceCenter(this.threadId);
        // With multipart false, sendMessage2 stores one outbox row per address and sends all parts
        // together through DualSmsManager.
        this.multipart = false;
        this.statusReportRequested = mmsReceiverAvailable;
        this.pcMsgId = pcMsgId;
        this.simId = simId;
    }

    /**
     * Checks run in order: thread id, then body, then address count. Each failure pushes its code
     * with pcMsgId, sends status (1, code, -1) and returns false before any row is written.
     * Returns true even when some addresses were skipped because their outbox insert failed.
     */
    public final boolean sendMessage2(){
    	
        boolean ok = true;
        if (threadId <= 0) {
            PushMessages.pushSmsSendResult(101, pcMsgId, threadId, 0L);
            ServerStatusSender.sendStatus(1, 101, -1);
            LogUtils.Logger.info("tag_sms", "error: SmsSender sendMessage() mThradid <= 0");
            ok = false;
            return ok;
        }
        if (messageBody == null) {
            PushMessages.pushSmsSendResult(102, pcMsgId, threadId, 0L);
            ServerStatusSender.sendStatus(1, 102, -1);
            LogUtils.Logger.info("tag_sms", "error: SmsSender sendMessage() address or msgbody == null");
            ok = false;
            return ok;
        }
        if (addressCount == 0) {
            PushMessages.pushSmsSendResult(103, pcMsgId, threadId, 0L);
            ServerStatusSender.sendStatus(1, 103, -1);
            ok = false;
            return ok;
        }
        // An exception for one address ends the whole loop. Addresses already handed to the
        // platform stay sent.
        try	{
            SmsManager sm = SmsManager.getDefault();
            for (int i = 0; i < this.addressCount; i++) {
                // Depends only on the body, so every address gets the same split. For example, a
                // body split into 3 pieces gives count 3.
                ArrayList<String> parts = sm.divideMessage(this.messageBody);
                int count = parts.size();
                ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(count);
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(count);
                if (this.multipart) {
                    for (int j = 0; j < count; j++) {
                        Uri uri = null;
                        try {
                            // In this branch each part gets its own outbox row and id, so pcMsgIds
                            // gains one entry per part.
                            uri = SmsUtils.addMessageToOutbox(this.context, this.addresses[i], parts.get(j), 
                            	Long.valueOf(this.timestamp), this.statusReportRequested, threadId, simId);
                        } catch (SQLiteException e) {
                            uri = null;
                        }
                        if (uri == null) {
                        	LogUtils.Logger.info("tag_sms", "error: SmsSender sendMessage() uri == null");
                            // Here continue skips only this part. The remaining parts of the same
                            // address are still tried.
                            continue;
                        }
                        long tempMessageId = ContentUris.parseId(uri);
                        Intent intent;
                        PendingIntent deliveryIntent = null;
                        // Both flags are tested because statusReportRequested was copied at
                        // construction, while mmsReceiverAvailable may have changed since.
                        if ((this.statusReportRequested) && (mmsReceiverAvailable)) {
                            intent = new Intent("com.android.mms.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED", 
                            		uri);
                            intent.setClassName("com.android.mms", "com.android.mms.transaction.MessageStatusReceiver");
                            deliveryIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_MUTABLE);
                        }
                        // Only the final part gets the END action. For example, with count 3,
                        // parts 0 and 1 get MESSAGE_SENT and part 2 gets MESSAGE_SENT_END.
                        if (j == -1 + count) {
                            intent = new Intent("com.android.mms.transaction.MESSAGE_SENT_END", uri);
                        } else {
                            intent = new Intent("com.android.mms.transaction.MESSAGE_SENT", uri);
                        }
                        intent.setComponent(new ComponentName(this.context, "com.drarivik.IMicroService.boardcast.SJarPendingReceiver"));
                        intent.putExtra("address", this.addresses[i]);
                        intent.putExtra("pcMsgId", pcMsgId);
                        intent.putExtra("thread_id", this.threadId);
                        intent.putExtra("message_Id", tempMessageId);
                        PendingIntent sentIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_MUTABLE);
                        //记录 messageId 对应的 pcMsgId
                        SmsSender.pcMsgIds.put(Long.valueOf(tempMessageId), Integer.valueOf(pcMsgId));
                        sm.sendTextMessage(this.addresses[i], this.serviceCenter, parts.get(j), sentIntent, deliveryIntent);
                        LogUtils.Logger.info("tag_sms", "call systemt to send message pcMsgId = " + pcMsgId + " part = " + j + " count = " + count + " threadId = " + threadId + " msgId = " + tempMessageId);
                    }
                } else {
                    Uri uri = null;
                    try {
                        uri = SmsUtils.addMessageToOutbox(this.context, this.addresses[i], this.messageBody, 
                        	Long.valueOf(this.timestamp), this.statusReportRequested, threadId, simId);
                    } catch (SQLiteException e) {
                        uri = null;
                    }
                    if (uri == null) {
                    	LogUtils.Logger.info("tag_sms", "error: SmsSender sendMessage() uri == null");
                    	// Here continue skips the whole address, since all its parts depend on
                    	// this single row.
                    	continue;
                    }
                    // The one row holds the full body, so every part's intents carry the same uri
                    // and message id.
                    long tempMessageId = ContentUris.parseId(uri);
                    
                    for (int j = 0; j < count; j++) {
                        Intent intent;
                        if ((this.statusReportRequested) && (mmsReceiverAvailable)) {
                            intent = new Intent("com.android.mms.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED", 
                            		uri);
                            intent.setClassName("com.android.mms", "com.android.mms.transaction.MessageStatusReceiver");
                            // When reports are off this list stays empty and is passed to
                            // sendMultipart as is.
                            deliveryIntents.add(PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_MUTABLE));
                        }
                        if (j == -1 + count) {
                            intent = new Intent("com.android.mms.transaction.MESSAGE_SENT_END", uri);
                        } else {
                            intent = new Intent("com.android.mms.transaction.MESSAGE_SENT", uri);
                        }
                        intent.setComponent(new ComponentName(context, "com.drarivik.IMicroService.boardcast.SJarPendingReceiver"));
                        intent.putExtra("address", this.addresses[i]);
                        intent.putExtra("pcMsgId", this.pcMsgId);
                        intent.putExtra("thread_id", this.threadId);
                        intent.putExtra("message_Id", tempMessageId);
                        sentIntents.add(PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_MUTABLE));
                    }
                    // Recorded once per address, keyed by the single row id.
                    SmsSender.pcMsgIds.put(Long.valueOf(tempMessageId), Integer.valueOf(this.pcMsgId));
                    // Sends on the chosen SIM, with sentIntents matching parts index for index.
                    DualSmsManager.getInstance(this.context).sendMultipart(this.addresses[i], this.serviceCenter, parts, sentIntents, deliveryIntents, this.simId);
                    LogUtils.Logger.info("tag_sms", "Sending message in " + count + " parts simId = " + this.simId + " threadId = " + this.threadId + " msgId = " + tempMessageId);
                }
            }
        } catch (Exception e) {
            // Any exception here reports 104 through the push only. No server status is sent, and
            // ok is set to false.
            PushMessages.pushSmsSendResult(104, pcMsgId, this.threadId, 0L);
            ok = false;
        }
        return ok;
    }

    /**
     * Queries the thread's messages newest first and reads only the first row. The center is
     * returned only when reply_path_present is 1, otherwise null. The finally block closes the
     * cursor on every return path.
     */
    private String getServiceCenter(long thread){
        String center = null;
        Cursor cursor = null;
        try{
            cursor = this.context.getContentResolver().query(MessageUris.sms, 
            	projection, "thread_id = " + thread, null, "date DESC");
            if (cursor == null){
                return null;
            } 
            if (!cursor.moveToFirst()){
                return null;
            }
            boolean replyPathPresent = 1 == cursor.getInt(0);
            if (replyPathPresent){
                center = cursor.getString(1);
            }
            return center;
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
    }

}
