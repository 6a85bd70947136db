/*
 * Routes transfer broadcasts to a TransferNotifier by action string. For most actions it shows the
 * matching notification when handler.shouldNotify() is true and otherwise cancels the transfer
 * notification. The wait-response and cancel actions only cancel, and only when shouldNotify() is
 * false. The server-accept actions use the separate server-accept notification instead.
 */
package com.drarivik.transfer.transfer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferDeviceType;

class NotificationReceiver2 extends BroadcastReceiver {

    final TransferNotifier handler;

    NotificationReceiver2(TransferNotifier handler){
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored. Calling equals on the literal keeps a null action from
        // throwing, and an action that matches no branch has no effect.
        if(intent != null){
            String action = intent.getAction();
            if("com.drarivik.transfer.ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER"
                    .equals(action)){
                // While notifications are wanted this action does nothing; it clears the transfer
                // notification only when they are not.
                if(!handler.shouldNotify()){
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER"
                    .equals(action)){
                if(handler.shouldNotify()){
                    handler.notifyAcceptFilesResponse(intent);
                }else{
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_TRANSFER_PROGRESS"
                    .equals(action)){
                if(handler.shouldNotify()){
                    handler.notifyTransferProgress(intent);
                }else{
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER"
                    .equals(action)){
                if(handler.shouldNotify()){
                    handler.notifyStopAcceptFiles(intent);
                }else{
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_DISCONNECT_FOR_EXCEPTION"
                    .equals(action)){
                if(handler.shouldNotify()){
                    handler.notifyNotSendFilesCount(intent);
                }else{
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_TRANSFER_FINISH"
                    .equals(action)){
                if(handler.shouldNotify()){
                    handler.notifyTransferFinished(intent);
                }else{
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_CANCEL_TRANSFER_NOTIFICATION"
                    .equals(action)){
                // As with the wait-response action, a cancel request is acted on only when
                // shouldNotify() is false.
                if (!handler.shouldNotify()) {
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_NOTIFY_UNEXPORT_MEDIAS".
                    equals(action)) {
                Logger.log("NotificationHandler",
                        "TransferNotify.ACTION_NOTIFY_UNEXPORT_MEDIAS");
                // With notifications on, the unexported-media notice is shown only when
                // TransferDeviceType.isPc() returns true; otherwise nothing happens.
                if(handler.shouldNotify()) {
                    if(TransferDeviceType.isPc()) {
                        handler.notifyUnexportMedia(intent);
                    }
                }else{
                    handler.cancelTransferNotification();
                }
            }else if("com.drarivik.transfer.ACTION_NOTIFY_SERVER_ACCEPT_FILES".
                    equals(action)) {
                if(handler.shouldNotify()){
                    handler.notifyServerAcceptFiles(intent);
                }else {
                    // This action clears the server-accept notification rather than the transfer
                    // notification.
                    handler.cancelServerAcceptFilesNotification();
                }
            }else if("com.drarivik.transfer.ACTION_CANCEL_NOTIFY_SERVER_ACCEPT_FILES".
                    equals(action)){
                // Cancels whatever shouldNotify() returns.
                handler.cancelServerAcceptFilesNotification();
            }
        }
    }
}
