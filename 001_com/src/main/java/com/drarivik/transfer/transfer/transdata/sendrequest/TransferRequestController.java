/*
 * Runs one send-file request at a time on a background thread and delivers its outcome on the main
 * thread. startRequest cancels any previous task, stores the callback and launches a
 * TransferRequestTask, which posts integer codes to the handler. The handler translates each code
 * into a TransferCallback method. The task reads the handler and isSending, so both are shared
 * between the worker thread and the main thread.
 */
package com.drarivik.transfer.transfer.transdata.sendrequest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;

import java.util.UUID;

public class TransferRequestController {
    /**
     * Bound to the main looper so callbacks run on the UI thread. Codes: 1 failed, 2 busy, 3
     * timeout, 4 allowed, 5 denied, 6 cancelled, 7 waiting, 8 trusted, 9 storage unmounted, 10
     * storage not enough, 11 busy receiving, 12 busy sending.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 3:
                    // Final failures broadcast that this client has stopped waiting to send; codes
                    // 2, 4, 7 and 8 skip this broadcast.
                    KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);
                    /*FAILED和TIMEOUT都是失败*/
                    if (callback != null) {
                        // callback and task are read when the message is handled, so they belong
                        // to the latest startRequest; after cancelRequest task is null and the
                        // reason stays null.
                        String reason = null;
                        if (task != null && task.ackMessage != null) {
                            reason = task.ackMessage.toString();
                        }
                        callback.onFailed(reason);
                    }

                    break;
                case 2:
                    if (callback != null) {
                        callback.onBusy();
                    }
                    break;
                case 4:
                // A trusted receiver is treated as an acceptance; msg.obj carries the thumbnail
                // path, which is empty if the upload failed.
                case 8:
                    if (callback != null) {
                        callback.onAllowed((String) msg.obj);
                    }
                    break;
                case 5:
                    KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);
                    if (callback != null) {
                        callback.onDenied();
                    }
                    break;
                // A user-cancelled request ends without any callback.
                case 6:
                    break;
                case 7:
                    if (callback != null) {
                        callback.onWaiting();
                    }
                    break;
                case 9:
                    KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);
                    if (callback != null) {
                        callback.onSdcardUnmounted();
                    }
                    break;
                case 10:
                    KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);
                    if (callback != null) {
                        callback.onStorageNotEnough();
                    }
                    break;
                case 11:
                    KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);
                    if (callback != null) {
                        callback.onBusyReceiving();
                    }
                    break;
                case 12:
                    KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);
                    if (callback != null) {
                        callback.onBusySending();
                    }
                    break;
            }
        }
    };
    TransferCallback callback;//请求结果回调(UI)

    TransferRequestTask task;

    /**
     * Set by each startRequest and cleared by the task after it posts the first waiting code, so
     * code 7 reaches the UI once per request.
     */
    boolean isSending;

    public void startRequest(int image_count, int video_count, int music_count, int apk_count, int doc_count, int other_count, String thumbPath, long totalSize, TransferCallback callback) {

        synchronized (this) {
            cancelRequest();

            this.callback = callback;
            isSending = true;
            task = new TransferRequestTask(this, UUID.randomUUID().toString(), image_count, video_count, music_count, apk_count, doc_count, other_count, thumbPath, totalSize);
            // A fresh UUID is passed as the session id; the task itself waits 500 ms before doing
            // any work.
            new Thread(task).start();
        }
    }

    /**
     * Only flags the task; its thread keeps running until its next check of the flag.
     */
    public void cancelRequest() {
        synchronized (this) {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }
}
