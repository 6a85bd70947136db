package com.drarivik.transfer.transfer.notification;

import android.content.Context;

/**
 * The transfer-state broadcasts as the send-request side names them; TransferNotifier raises them.
 */
public class NotificationSender {
    public static void sendStartTransferWait(Context context, String serverName) {
        TransferNotifier.sendStartWaitBroadcast(context, serverName);
    }

    public static void sendIsAcceptFilesResponse(Context context, String serverName, boolean accepted) {
        TransferNotifier.sendAcceptFilesResponse(context, serverName, accepted);
    }

    public static void sendCancelTransferNotification(Context context) {
        TransferNotifier.sendCancelTransfer(context);
    }
}
