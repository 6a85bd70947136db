/*
 * Runs one attempt of a task's transfer on its own thread. It starts the file service for the
 * server IP, opens a remote transfer with the task's totals and the app's video preview beans,
 * then sends each bean still flagged UNDO in list order. After each result it updates the task's
 * flags, counters and byte totals. Two volatile flags stop it: cancel ends the send loop, and once
 * the remote transfer is open the run still reports FINISHED. disconnect reports CONNECT_LOSED and
 * skips ending the remote transfer and stopping the service. On a finished run the DONE files are
 * moved to the end of the list and saved to KApplication.
 */
package com.drarivik.ShouJiKongService.service;

import android.text.TextUtils;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.ShouJiKongService.bean.TransferFileBean.FLAG;
import com.drarivik.ShouJiKongService.bean.TransferFileBean.STATE;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.ShouJiKongService.service.KTransferService.TransferState;
import com.drarivik.ShouJiKongService.transfer.business.KBaseServiceHandler;
import com.drarivik.common.utils.log.Logger;
import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;

import java.util.ArrayList;
import java.util.List;

final class TransferThread extends Thread {
    final TransferTask task;
    TransferThread(TransferTask task) {
        super();
        this.task = task;
    }
    
    /**
     * 线程是否处于运行状态
     */
    private volatile boolean running = false;
    /**
     * 标示线程是否已经中断
     */
    private volatile boolean interrupted = false;
    
    /**
     * 标示线程是否已经断开连接
     */
    private volatile boolean disconnected = false;
    
    /**
     * Set by TransferTask.resume before start; passed to the remote startTransfer as 1 or 0.
     */
    boolean fastMode = false;
    
    public final void cancel() {
        interrupted = true;
    }
    
    public final void disconnect() {
        disconnected = true;
    }
    
    public final boolean isRunning() {
        return running;
    }
    
    @Override
    public final void run() {
        String remoteDir = null;
        boolean isServiceStarted = false;
        Logger.error("KTransfer", "MyTaskThread enter");
        running = true;
        // Clears samples left from an earlier thread of the same task.
        task.speedMonitor.reset();
        
        // The flags are checked before and after the CONNECTING broadcast, so a cancel arriving in
        // between skips startService.
        if (interrupted || disconnected) {
            // Task has been interrupted.
        } else {
            task.state = TransferState.CONNECTING;
            onFileSpaceStateChange(task.state.ordinal());
            
            if (interrupted || disconnected) {
                // Task has been interrupted.
            } else {
                try {
                    Logger.error("KTransfer", "MyTaskThread before startService");
                    // Also decides whether the finally block stops the service.
                    isServiceStarted = task.fileService.startService(task.serverIp);
                    Logger.error("KTransfer", "MyTaskThread after startService");
                    if (!isServiceStarted) {
                        /* 未连接成功 - 通知界面层 */
                        Logger.error("KTransfer",
                                "[run] ERROR: Failed to start file service!!!");
                        task.state = TransferState.CONNECT_FAILED;
                        onFileSpaceStateChange(task.state.ordinal());
                    } else {
                        // Only beans whose getFileType is 1 are cast to VideoBean and sent; a null
                        // list gives an empty one.
                        List<PreviewAbleBean> beans = KApplication.getPreviewAbleList();
                        List<VideoBean> vBeanList = new ArrayList<VideoBean>();
                        for (int beanIndex = 0; beans != null && beanIndex < beans.size(); beanIndex++) {
                            PreviewAbleBean bean = beans.get(beanIndex);
                            if (bean.getFileType() == 1) {
                                vBeanList.add((VideoBean)bean);
                            }
                        }
                        
                        // doneCount still holds files completed in earlier runs of this task. A
                        // null or empty remoteDir counts as failure.
                        remoteDir = task.fileService.startTransfer(KBaseServiceHandler
                                .generateUuid(), task.progress.totalCount, task.progress.doneCount,
                                task.progress.bytesTotal, task.thumbFile, vBeanList, fastMode ? 1 : 0);
                        
                        if (TextUtils.isEmpty(remoteDir)) {
                            /* 创建远程路径失败 - 通知界面层 */
                            Logger.error("KTransfer",
                                    "[run] ERROR: Failed to start file transfer!!!");
                            task.state = TransferState.CONNECT_FAILED;
                            onFileSpaceStateChange(task.state.ordinal());
                        } else {
                            /* 连接成功 - 通知界面层 */
                            task.state = TransferState.CONNECTED;
                            onFileSpaceStateChange(task.state.ordinal());
                            
                            /* 逐个发送未传输的文件 */
                            for (int i = 0; !interrupted && !disconnected && i < task.fileList.size(); i++) {
                                TransferFileBean fileBean = task.fileList.get(i);
                                
                                /* 过滤已经传输的文件 */
                                if (fileBean.getFlag() != FLAG.UNDO) {
                                    continue;
                                }
                                
                                // The list index, which also counts skipped beans.
                                task.progress.currentIndex = i;
                                Logger.debug("KTransfer", "[AsyncTaskHandler] sendFile[" + i
                                        + "] => " + fileBean.getPath());
                                fileBean.setState(STATE.DOING);
                                // The remote path is remoteDir and the display name joined with no
                                // separator added.
                                KMQ_RESULT ret = task.fileService.sendFile(fileBean
                                        .getPath(), remoteDir + fileBean.getDisplayName());
                                // A result that arrives after cancel or disconnect is dropped. The
                                // bean keeps its UNDO flag with state DOING, so a later run sends
                                // it again.
                                if (interrupted || disconnected) {
                                    // Task has been interrupted.
                                } else {
                                    Logger.debug("KTransfer", "[AsyncTaskHandler] sendFile["
                                            + remoteDir + fileBean.getDisplayName() + "] result => "
                                            + KmqClient.toKmqResultString(ret));
                                    if (ret == KMQ_RESULT.ERROR_CANCEL) {
                                        // cancelByServer calls stop, which flags the task's
                                        // current thread. Since this thread is not disconnected,
                                        // it goes on to the FINISHED branch.
                                        task.cancelByServer();
                                        break;
                                    } else if (ret == KMQ_RESULT.OK) {
                                        Logger.debug("KTransfer", "[run] success to send the file => " + fileBean.getPath());
                                        
                                        // Both bytesDone and baseBytes grow by the file's full
                                        // byte count.
                                        fileBean.setFlag(FLAG.DONE);
                                        fileBean.setState(STATE.DONE);
                                        task.progress.doneCount += 1;
                                        task.progress.successCount += 1;
                                        task.progress.bytesDone += fileBean.getTotalBytes();
                                        // baseBytes becomes the offset for the next file, whose
                                        // first callback resets currentFileBytes. For example, a
                                        // 400-byte file finishes and the next reports 100, so the
                                        // progress position is 500.
                                        task.baseBytes += fileBean.getTotalBytes();
                                        // A file whose getFileType is 2 adds to imageCount, and 1
                                        // adds to videoCount; other values add to neither.
                                        if(fileBean.getFileType() == 2)
                                            task.progress.imageCount += 1;
                                        else if(fileBean.getFileType() == 1)
                                            task.progress.videoCount += 1;
                                    } else {
                                        // FAILED keeps this file out of every later run. A
                                        // failure during an interrupt is not counted.
                                        fileBean.setFlag(FLAG.FAILED);
                                        fileBean.setState(STATE.ERROR);
                                        if (!interrupted) {
                                            task.progress.doneCount += 1;
                                            task.progress.failedCount += 1;
                                            // Folds the partial bytes of the failed file into
                                            // baseBytes so the position does not drop back. For
                                            // example, a failure at 150 of 400 bytes adds 150.
                                            // bytesDone is unchanged.
                                            if (task.lastFileId == fileBean.getPosition()) {
                                                task.baseBytes += task.currentFileBytes;
                                                task.currentFileBytes = 0;
                                            }
                                            Logger.error("KTransfer", "[run] ERROR: Failed to send the file => " + fileBean.getPath());
                                        } else {
                                            Logger.warn("KTransfer", "[run] WARN: Skip the file for interrupt => " + fileBean.getPath());
                                        }
                                        /* 超时，重启KMQ服务 */
                                        if (ret == KMQ_RESULT.ERROR_TIMEOUT) {
                                            Logger.warn("KTransfer", "[run] ret == KMQ_RESULT.ERROR_TIMEOUT => " + fileBean.getPath());
                                            if (isServiceStarted) {
                                                Logger.warn("KTransfer", "[run] KMQ_RESULT.ERROR_TIMEOUT before stop old service");
                                                stopFileService();
                                                Logger.warn("KTransfer", "[run] KMQ_RESULT.ERROR_TIMEOUT after stop old service");
                                            }
                                            /* 再次尝试连接 */
                                            Logger.warn("KTransfer", "[run] KMQ_RESULT.ERROR_TIMEOUT before startService");
                                            isServiceStarted = task.fileService.startService(task.serverIp);
                                            
                                            Logger.warn("KTransfer", "[run] KMQ_RESULT.ERROR_TIMEOUT after stopService => isServiceStarted" + isServiceStarted);
                                        }
                                    }
                                    
                                    // Uses baseBytes alone; after a success it already includes
                                    // the whole file.
                                    task.updateProgress(-1, task.progress.failedCount
                                            + task.progress.successCount, task.progress.totalCount,
                                            task.baseBytes, task.progress.bytesTotal,
                                            task.progress.currentIndex);
                                }
                            }
                            
                            // Disconnect is checked first, so a thread that was cancelled but not
                            // disconnected ends as FINISHED.
                            if (disconnected) {
                                /* 中断连接 */
                                task.state = TransferState.CONNECT_LOSED;
                                onFileSpaceStateChange(task.state.ordinal());
                            } else {
                                /* 传输完成 */
                                Logger.info("KTransfer", "[run] All done, numOfFailed="
                                        + task.progress.failedCount + ", numOfSuccess="
                                        + task.progress.successCount + ", numOfTotal="
                                        + task.progress.totalCount);
                                task.state = TransferState.FINISHED;
                                onFileSpaceStateChange(task.state.ordinal());
                                // Measured from the task's construction, so the cost includes
                                // earlier runs and pauses.
                                long mEndTime = System.currentTimeMillis();
                                task.elapsedTime = mEndTime - task.startTime;
                                Logger.debug("KTransferService", "[run] endTime=" + mEndTime + ", cost=" + task.elapsedTime + "ms");
                                /* 将已完成的文件移到列表末尾并保存 */
                                try {
                                    List<TransferFileBean> newFileList = new ArrayList<TransferFileBean>();
                                    List<TransferFileBean> doneFileList = new ArrayList<TransferFileBean>();
                                    
                                    for(int i = 0; i < task.fileList.size(); i++) {
                                        TransferFileBean bean = task.fileList.get(i);
                                        if(bean.getFlag() != FLAG.DONE) {
                                            newFileList.add(bean);
                                        } else {
                                            doneFileList.add(bean);
                                            bean.setState(STATE.DONE);
                                        }
                                    }
                                    
                                    while(!doneFileList.isEmpty()) {
                                        newFileList.add(doneFileList.remove(0));
                                    }
                                    
                                    KApplication.setTransferFileList(newFileList);
                                    task.fileList = newFileList;
                                } catch(Exception e) {
                                }
                                task.transferService.broadcastTransferFinished(task.serverName, task.elapsedTime,
                                        task.progress.bytesDone, task.progress.successCount,
                                        task.progress.totalCount);
                            }
                        }
                    }
                } finally {
                    // Runs after every path past the first two flag checks, including an exception
                    // from the service calls.
                    task.speedMonitor.stop();
                    
                    // A disconnect comes from TransferTask.pause, which starts its own
                    // StopServiceTask, so nothing is ended here.
                    if (!disconnected) {
                        if (!TextUtils.isEmpty(remoteDir)) {
                            // Sent only when a remote transfer was opened. elapsedTime still holds
                            // its Integer.MAX_VALUE start value if the run left before the
                            // finished branch.
                            task.fileService.endTransfer(KBaseServiceHandler.generateUuid(),
                                    task.progress.totalCount, task.progress.successCount,
                                    task.progress.imageCount, task.progress.videoCount, task.progress.bytesTotal,
                                    task.progress.bytesDone, task.elapsedTime, task.thumbFile);
                        }
                        
                        if (isServiceStarted) {
                            stopFileService();
                        }
                    }
                }
            }
        }
        
        // Exit thread
        if (disconnected) {
            // Disconnect is tested before interrupt, so a thread with both flags logs the
            // disconnect.
            Logger.debug("KTransfer", "[run] >>>>> Exist thread for wifi disconnect => ThreadID["
                    + Thread.currentThread().getId() + "]");
        } else if (interrupted) {
            Logger.debug("KTransfer", "[run] >>>>> Exist thread for interrupt => ThreadID["
                    + Thread.currentThread().getId() + "]");
        } else {
            Logger.debug("KTransfer", "[run] >>>>> Exist thread for normal => ThreadID["
                    + Thread.currentThread().getId() + "]");
        }
        // Cleared last, so a stop() call after this point no longer sets the cancel flag.
        running = false;
    }
    
    /**
     * Used both after a send timeout and in the finally block.
     */
    private void stopFileService() {
        task.fileService.getDeviceIdentify();
    }
    
    /**
     * Broadcasts the ordinal, so receivers depend on the declaration order of TransferState.
     */
    private void onFileSpaceStateChange(int nParams) {
        task.transferService.broadcastTransferState(nParams);
    }
    
}
