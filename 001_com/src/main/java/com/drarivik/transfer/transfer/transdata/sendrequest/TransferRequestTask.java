/*
 * Worker that performs one send-file request against the last known server and reports a single
 * result code to its controller's handler. It first waits 500 ms, then polls every second while
 * the server reports busy, sending the busy code once. It then asks the server for a temporary
 * directory and uploads the thumbnail there. Next it repeatedly sends the request acknowledgement
 * over a dedicated cmd_service client until a decision arrives, retries run out or the user
 * cancels. The decision becomes the integer code understood by TransferRequestController.
 */
package com.drarivik.transfer.transfer.transdata.sendrequest;

import android.os.Message;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.KMQClient;
import com.drarivik.transfer.kmq.command.KmqCommandClient;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.transdata.handler.KFileServiceHandler;
import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;

import java.util.UUID;

class TransferRequestTask implements Runnable {


    /**
     * Used as the thumbnail's file name on the server; the ack loop sends a separately generated
     * id.
     */
    private String sessionId = null;//唯一标示
    /**
     * These six ints receive, in order, the image, video, music, app, document and other counts
     * from TransferRequestController, and fileName and timeout receive the thumbnail path and
     * total size; all are forwarded unchanged to sendFileAck.
     */
    private int fileType = 0;
    private int fileIndex = 0;
    private int fileCount = 0;
    private int pageIndex = 0;
    private int pageSize = 0;
    private int flags = 0;
    private String fileName = null;
    private long timeout;
    /**
     * Volatile because cancel() runs on a different thread than run().
     */
    private volatile boolean userCancelled = false;//判断是否用户取消

    /**
     * Rebuilt on every ack attempt and read on the main thread by the handler as the failure
     * reason.
     */
    StringBuilder ackMessage = null;

    final TransferRequestController owner;
    private boolean running = false;

    public TransferRequestTask(TransferRequestController transferRequestController, String sessionId, int fileType, int fileIndex, int fileCount, int pageIndex, int pageSize, int flags, String fileName, long timeout) {
        owner = transferRequestController;
        this.sessionId = sessionId;
        this.fileType = fileType;
        this.fileIndex = fileIndex;
        this.fileCount = fileCount;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.flags = flags;
        this.fileName = fileName;
        this.timeout = timeout;
    }

    public void cancel() {
        userCancelled = true;
    }

    @Override
    public void run() {
        try {
            // An interruption is only logged; the request still proceeds.
            Thread.sleep(500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        running = true;

        String serverIp = TransferDevicePrefs.getLastServerAddress();
        Logger.info("gwj", "[TransferRequestController.run] TransferDevicePreferences.getLastServerAddress(): serverIp=" + serverIp);

        boolean isBusy = KFileServiceHandler.getInstance().isServerBusy(serverIp);

        boolean firstSleep = false;
        // Polls once per second with no upper bound, so a server that stays busy holds this thread
        // here until cancel().
        while (isBusy && !userCancelled) {
            if (!firstSleep) {
                firstSleep = true;
                // Posted only on the first busy poll so the UI is told once.
                owner.handler.sendEmptyMessage(2);
            }

            try {
                Thread.sleep(1 * 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            isBusy = KFileServiceHandler.getInstance().isServerBusy(serverIp);
        }

        running = false;
        // Cancelled during the busy wait: no code is posted, so the callback hears nothing.
        if (userCancelled) {
            return;
        }

        StringBuilder thumbFile = new StringBuilder();
        // The code becomes the message's what; obj carries the thumbnail path, which the handler
        // uses only for the allow and trust codes.
        int state = sendFileRequest(serverIp, thumbFile);
        Logger.info("TransferRequestController", "state state = " + state);
        Message msg = owner.handler.obtainMessage(state);
        msg.obj = thumbFile.toString();
        msg.sendToTarget();
    }

    private int sendFileRequest(String serverIp, StringBuilder builder) {
        try {
            Logger.info("TransferRequestController", "[requestSendFile] get tempPath and send thumbnail => 1");
            String tmpDirPath = KmqCommandClient.getInstance().getTempPath(serverIp);
            // A null or empty temp path skips the request and yields code 1.
            if ( tmpDirPath == null )
                tmpDirPath = "";
            if ( tmpDirPath.length() > 0 ) {
                Logger.info("TransferRequestController", "[AsyncTaskHandler] tmpDirPath=" + tmpDirPath);
                // The thumbnail is stored on the server as the temp directory path joined with the
                // session id.
                String thumbFile = tmpDirPath + sessionId;
                // 先传送缩略图，然后再发真正请求
                KMQ_RESULT kmqret = KmqCommandClient.getInstance().sendFile(serverIp, fileName, thumbFile);
                Logger.info("KTransfer", "[AsyncTaskHandler] put thumbFile[" + thumbFile + "] result => " + KmqClient.toKmqResultString(kmqret));
                if ( kmqret != KMQ_RESULT.OK ) {
                    // A failed upload does not abort the request; the ack is then sent with an
                    // empty thumbnail name.
                    thumbFile = "";
                }

                builder.append(thumbFile);

                Logger.info("TransferRequestController", "[requestSendFile] start to sendFileACK loop => 2");
                KMQClient mClient = new KMQClient(serverIp, "cmd_service");
                // Stopped in the finally below however the loop ends, including by an exception.
                mClient.start();

                //循环发送发送文件请求，直到收到响应或重试用尽
                AcceptResult acceptResult = AcceptResult.WAIT;
                // FAILED is retried without a pause and the eleventh FAILED in total ends the
                // loop; WAIT neither uses up retries nor ends the loop.
                int retry = 10;
                String sessionId = UUID.randomUUID().toString();
                try {
                while(!userCancelled) {
                    ackMessage = new StringBuilder();
                    acceptResult = KmqCommandClient.getInstance().sendFileAck(mClient, sessionId, fileType, fileIndex, fileCount, pageIndex, pageSize, flags, thumbFile, timeout, ackMessage);
                    Logger.info("TransferRequestController", " ack  ack  ack " + acceptResult + " isUserCancel " + userCancelled );
                    if (acceptResult == AcceptResult.WAIT) {
                        Logger.info("TransferRequestController", "[AsyncTaskHandler] WAIT ... sleep 1000 ms and try ack...");
                        // Only the first WAIT of a request posts code 7, since isSending is
                        // cleared right after; a cancelled task skips it.
                        if ( owner.isSending && !userCancelled ) {
                            owner.handler.sendEmptyMessage(7);
                            owner.isSending = false;
                        }
                        Thread.sleep(1000);
                    } else if (acceptResult == AcceptResult.FAILED) {
                        if ( retry-- > 0 )
                            continue;
                        else
                            break;
                    } else
                        break;
                }
                } finally {
                    mClient.stop();
                }
                Logger.info("TransferRequestController", " ack  ack  ack " + acceptResult);
                // Checked before the result, so a cancel wins over any decision, and code 6 is
                // returned after telling the server.
                if ( userCancelled ) {
                    Logger.info("KTransfer", "[requestSendFile] User cancel");
                    //主动告诉服务端
                    KmqCommandClient.getInstance().sendCancelFileAck(serverIp);
                    return 6;
                }
                if (acceptResult == AcceptResult.FAILED){

                }
                if ( acceptResult == AcceptResult.ALLOW ) {
                    Logger.info("KTransfer", "[requestSendFile] ALLOW");
                    return 4;
                } else if ( acceptResult == AcceptResult.DENY ) {
                    Logger.info("KTransfer", "[requestSendFile] DENY");
                    return 5;
                } else if ( acceptResult == AcceptResult.TIMEOUT ) {
                    Logger.info("KTransfer", "[requestSendFile] TIMEOUT");
                    return 3;
                } else if ( acceptResult == AcceptResult.TRUST ) {
                    return 8;
                } else if ( acceptResult == AcceptResult.SDCARD_UNMOUNTED ) {
                    /* sd卡是否可写 */
                    return 9;
                } else if ( acceptResult == AcceptResult.SDCARD_VOLUME_NOT_ENOUGH ) {
                    /* sd空剩余是否满足接受传输的大小 */
                    return 10;
                }else if(acceptResult == AcceptResult.BUSY){
                    return 2;
                }else if(acceptResult == AcceptResult.BUSY_FOR_RECEIVING_FILES){
                    /**
                     * 服务器正在传输文件
                     */
                    return 11;
                }else if(acceptResult == AcceptResult.BUSY_FOR_SENDING_FILES){
                    /**
                     * 服务器正在请求连接发送文件
                     */
                    return 12;
                }else {
                    // FAILED after the retries, and any result not listed above, map to code 1.
                    Logger.info("KTransfer", "[requestSendFile] FAILED");
                    return 1;
                }
            } else {
                Logger.info("KTransfer", "[AsyncTaskHandler] Failed to get tmpFilePath!!!");
            }
        } catch (Exception e) {
            // 出错时按失败处理
        }
        return 1;
    }
}
