/*
 * Process-wide singleton that turns the user's current file selection into a send request and
 * routes the outcome back to the UI. Callers set the selection with setSelectedInfo, and
 * optionally a TransferStateListener, then call requestSendFile, which validates the selection,
 * starts TransferRequestController and reports usage. Results arrive on the main thread through a
 * TransferCallback built for each request. That callback maps each outcome to a numeric state for
 * the listener and, on acceptance, opens the sending screen. launchReceiveActivity is a separate
 * path that opens the receiving screen when the given server reports it is running.
 */
package com.drarivik.transfer.transfer.transdata.sendrequest;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.fastpass.report.UsingReport;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.kmq.server.IKmqServer;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.KRecvFileActivity;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.ServiceTransferActivity;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.notification.NotificationDialogManager;

/**
 *
 * @NAME: 辅助类
 * 各种请求，展示
 */
public class TransferDataHelper {
    /**
     * Created lazily under the class lock in getInstance and never reset, so the controller and
     * listener live for the whole process.
     */
    private static TransferDataHelper instance = null;
    private TransferRequestController requestController = null;
    private UsingReport settings = null;

    private TransferData selectedInfo = null;
    /**
     * Read each time a callback fires, so a listener set or cleared after the request started
     * still decides who is told; when null, state changes are dropped.
     */
    TransferStateListener listener = null;
    /**
     * Application context, which is why activities started from here add FLAG_ACTIVITY_NEW_TASK.
     */
    Context context = KApplication.getInstance();
    NotificationDialogManager notificationHelper = new NotificationDialogManager();

    private TransferDataHelper() {
        settings = UsingReport.getInstance();
        requestController = new TransferRequestController();
    }

    public static synchronized TransferDataHelper getInstance() {
        if (instance == null) {
            instance = new TransferDataHelper();
        }
        return instance;
    }

    //----------------------------------------------------------
    public void setListener(TransferStateListener l) {
        listener = l;
    }

    public void clearListener() {
        listener = null;
    }

    //----------------------------------------------------------
    public void setSelectedInfo(TransferData selectedInfo) {
        this.selectedInfo = selectedInfo;
    }

    public void clearSelectedInfo() {
        this.selectedInfo = null;
    }

    //----------------------------------------------------------
    public void cancelRequest() {
        // Only sets the running task's cancel flag; the task then leaves its busy wait or ack loop
        // and no callback method is invoked for it.
        requestController.cancelRequest();
    }

    public boolean requestSendFile() {
        Logger.info("TransferDataHelper", "[requestSendFile] >>>>> " );
        // Snapshot of the selection, so onAllowed hands over what was requested even if
        // setSelectedInfo or clearSelectedInfo runs meanwhile.
        final TransferData selectedInfo = this.selectedInfo;

        if ( selectedInfo == null) {
            Logger.error("TransferDataHelper", "[requestSendFile] >>>>> Missing mSelectedInfo[1]");
            return false;
        }

        final int image_count = selectedInfo.getImageCount();
        final int video_count = selectedInfo.getVideoCount();
        final int music_count = selectedInfo.getMusicCount();
        final int apk_count = selectedInfo.getAppCount();
        final int doc_count = selectedInfo.getDocumentCount();
        final int other_count = selectedInfo.getOtherCount();

        // A selection with every category at zero is rejected before any network work, the same as
        // a missing one.
        if (image_count == 0 && video_count == 0 && music_count == 0 && apk_count == 0 && doc_count == 0 && other_count == 0) {
            Logger.error("TransferDataHelper", "[requestSendFile] >>>>> Missing mSelectedInfo[2]");
            return false;
        }

        // Each outcome maps to a listener state: failed 1, denied 2, allowed 3, busy 4, waiting 5,
        // storage unmounted 6, storage not enough 7, busy receiving 8, busy sending 9; these
        // numbers differ from the controller's message codes.
        TransferCallback stateListener = new TransferCallback() {

            @Override
            public void onDenied() {
                if ( null != listener ) {
                    listener.onStateChanged(2);
                }
            }

            @Override
            public void onFailed(String message) {
                if ( null != listener) {
                    listener.onStateChanged(1);
                }
            }

            @Override
            public void onAllowed(String thumbFile) {
                // The selection is published through KApplication before KSendFileActivity starts,
                // and state 3 is reported only if the activity was launched; thumbFile is empty
                // when the thumbnail upload failed.
                if ( context != null) {
                    //取消系统图标
                    notificationHelper.cancelNotification();
                    KApplication.setTransferData(selectedInfo);

                    Intent intent = new Intent(context, KSendFileActivity.class);
                    intent.putExtra("thumbFile", thumbFile);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if(null != listener){
                        listener.onStateChanged(3);
                    }
                }
            }

            @Override
            public void onBusy() {
                if ( null != listener ) {
                    listener.onStateChanged(4);
                }
            }

            @Override
            public void onWaiting() {
                if ( null != listener ) {
                    listener.onStateChanged(5);
                }
            }

            @Override
            public void onSdcardUnmounted() {
                if ( null != listener ) {
                    listener.onStateChanged(6);
                }
            }

            @Override
            public void onStorageNotEnough() {
                if ( null != listener ) {
                    listener.onStateChanged(7);
                }
            }

            @Override
            public void onBusyReceiving() {
                if ( null != listener ) {
                    listener.onStateChanged(8);
                }
            }

            @Override
            public void onBusySending() {
                if ( null != listener ) {
                    listener.onStateChanged(9);
                }
            }
        };

        // Returns at once; the request runs on a background thread, and any request still pending
        // in the controller is cancelled first.
        requestController.startRequest(image_count, video_count, music_count, apk_count, doc_count, other_count,
                this.selectedInfo.getFirstThumbPath(), this.selectedInfo.getTotalSize(), stateListener);

        // Usage report fields are filled, sent and reset right after the request starts, whatever
        // its eventual outcome; only image and video counts are recorded.
        settings.setSelectedPics(image_count);
        settings.setSelectedVideos(video_count);
        settings.setAction(1);
        settings.send();
        settings.resetDefaults();
        // True means the request was started, not that the receiver accepted it.
        return true;
    }
    //----------------------------------------------------------
    public void launchReceiveActivity(IKmqServer server, int version) {
        // A null server or a RemoteException leaves this false, and then nothing is launched.
        boolean isRunning = false;
        if (null != server) {
            try {
                isRunning = server.isRunning();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(isRunning){
            Intent intent;
            // For example, version 1 opens ServiceTransferActivity, while version 2 or above opens
            // KRecvFileActivity.
            if(version < 2){
                intent = new Intent(context, ServiceTransferActivity.class);
            }else{
                intent = new Intent(context, KRecvFileActivity.class);
            }
            // SINGLE_TOP reuses the screen if it is already on top instead of stacking another
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Cleared only after a launch, so the waiting flag stays set when the server is not
            // running.
            KmqServerCmdReceiver.getInstance().setWaitingUser(false);
        }
    }
}
