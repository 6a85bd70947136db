/*
 * Defines the hooks the file-service command handler hands decisions to, so the application
 * decides how a remote device's transfer requests are answered. The handler turns each return
 * value into the result field of its JSON reply.
 */
package com.drarivik.transfer.kmq.server;

import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.OperationOutcome;
import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;

public interface FileServiceCallback {
        /**
         * A null result is reported to the peer as result "fail" with exists false. Otherwise its
         * result, exists flag and CRC data are copied into the reply.
         */
        FileCheckResult checkTransferFile(RequestTransferFileBean reqBean);
        OperationOutcome ignoreTransferFile(String remoteDevName, String remoteDevIdentify, int index, String fileName, String fileType, long fileSize);
        boolean onDeviceConnected(String remoteDevIdentify, String remoteNetCardMac);
        boolean onDeviceDisconnected(String remoteDevIdentify, String remoteNetCardMac);

        /**
         * Return contract: null becomes result "error", and the exact string "<__error__:cancel>"
         * becomes "cancel". Any other string is sent back to the peer as the temporary path with
         * result "ok".
         */
        String startTransfer(RequestStartTransferBean bean, int version);

        /**
         * Returning true yields result "ok" and false yields "error".
         */
        boolean endTransfer(String remoteDevName, String remoteDevIdentify, int numOfAllTransferFiles
                , int numOfTransferedFiles, int numOfTransferedImages, int numOfTransferedVideos
                , long costTime, long allSize, long transferedSize, String thumbFileName);

        AcceptResult onStartTransferRecord(String remoteDevName, String remoteDevIdentify, String fileName
                                        , int fileSize, int fileType, int width, int height
                                        , int breakPointResumeFileSize, int recordVersion, int recordFileCRC
                                        , String garbage, long transId);
        String prepareTmpPath(String remoteDevName, String remoteDevIdentify);
}
