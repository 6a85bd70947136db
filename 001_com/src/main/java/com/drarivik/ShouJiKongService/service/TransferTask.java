/*
 * Holds the state of one batch of local files being sent to the server at serverIp, and drives the
 * sending through a TransferThread. startTransfer builds a path-to-bean map and the totals from
 * the beans not flagged DONE, then starts a thread. pause, resume, stop and retry replace that
 * thread or signal it. The file service reports per-file byte counts to onTransferUpdate, and the
 * SpeedMonitor reports rates to onSpeed. Both feed updateProgress, which broadcasts through
 * KTransferService only when something changed. The thread writes progress, baseBytes, state and
 * elapsedTime back into this object, so the task and its thread share those fields.
 */
package com.drarivik.ShouJiKongService.service;

import android.content.Context;

import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.ShouJiKongService.bean.TransferFileBean.FLAG;
import com.drarivik.ShouJiKongService.bean.TransferFileBean.STATE;
import com.drarivik.ShouJiKongService.service.KTransferService.TransferState;
import com.drarivik.ShouJiKongService.transfer.business.KBaseServiceHandler.TYPE;
import com.drarivik.ShouJiKongService.transfer.business.KFileServiceHandler;
import com.drarivik.ShouJiKongService.transfer.business.ProgressListener;
import com.drarivik.ShouJiKongService.transfer.business.SpeedCallback;
import com.drarivik.ShouJiKongService.transfer.business.SpeedMonitor;
import com.drarivik.common.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TransferTask implements ProgressListener, SpeedCallback {
    final KTransferService transferService;
    
    /**
     * Set once in the constructor; TransferThread measures elapsedTime from it, so pauses and
     * retries count toward the cost.
     */
    long startTime = 0;
    
    /**
     * 用于判断传输是否结束
     */
    private boolean cancelled = false;
    
    /**
     * 服务器名称
     */
    String serverName = null;
    
    /**
     * 服务端IP
     */
    String serverIp = null;
    
    /**
     * Thumbnail path on the PC for this transfer; it goes to the PC as thumbFile.
     */
    String thumbFile = null;
    
    /**
     * 文件相关数据(bytes等)
     */
    List<TransferFileBean> fileList = null;
    
    /**
     * 文件相关数据(bytes等)，用于根据文件路径快速查询
     */
    private Map<String, TransferFileBean> fileMap = null;
    
    /**
     * 真正的传输对象
     */
    KFileServiceHandler fileService = null;
    
    /**
     * 进度信息
     */
    TransferStats progress;
    
    /**
     * Written by TransferThread as the connection moves on; isFinished reads it.
     */
    TransferState state = TransferState.IDLE;
    
    /* 之前已结束的文件的字节数，当前传输的总大小为 baseBytes + currentFileBytes */
    long baseBytes = 0;
    /**
     * Always kept in 1..100 by updateProgress once a call has run; starts at 0.
     */
    private int percent = 0;
    
    /**
     * Starts at -1 so the first updateProgress call always passes the change check.
     */
    private int lastFinishedCount = -1;
    
    private long lastSpeed = 0;
    
    /**
     * Replaced only when a TransferThread reaches its finished branch.
     */
    long elapsedTime = Integer.MAX_VALUE; /* 传输耗时，初始化为最大值. */
    
    /**
     * 辅助类，通过文件传输回调计算当前速度
     */
    SpeedMonitor speedMonitor = null;
    
    /**
     * 传输线程
     */
    private TransferThread transferThread = null;
    
    /**
     * 是否首次启动传输
     */
    private boolean firstStart = true;
    
    /**
     * Position of the bean whose bytes are in currentFileBytes; -1 makes the first callback count
     * as a new file.
     */
    int lastFileId = -1;
    
    long currentFileBytes = 0;
    
    /**
     * Every bean is reset to UNDO and IDLE, so DONE flags from an earlier batch are cleared and
     * the first start counts all of them. The file handler comes from
     * KFileServiceHandler.getDeviceName() and reports back to this task.
     */
    public TransferTask(KTransferService service, Context context, String serverName, String serverIp, String thumbFile, List fileList){
        this.transferService = service;
        progress = new TransferStats(transferService, (byte) 0);
        Logger.debug("KTransfer", "[TransferTask] serverName=" + serverName + ", serverIp=" + serverIp);
        firstStart = true;
        startTime = System.currentTimeMillis();
        fileService = KFileServiceHandler.getDeviceName();
        fileService.setCallback(this);
        cancelled = false;
        state = TransferState.IDLE;
        service.serviceContext = context;
        this.serverName = serverName;
        this.serverIp = serverIp;
        this.thumbFile = thumbFile;
        this.fileList = fileList;
        
        // The null check in the condition lets a null list skip the reset.
        for (int i = 0; this.fileList != null && i < this.fileList.size(); i++) {
            TransferFileBean fileBean = this.fileList.get(i);
            fileBean.setFlag(FLAG.UNDO);
            fileBean.setState(STATE.IDLE);
        }
        
        speedMonitor = new SpeedMonitor(this);
    }
    
    /**
     * Acts only while a thread exists. The service is stopped on a separate StopServiceTask, and
     * the thread is marked disconnected rather than cancelled, so its run ends as CONNECT_LOSED
     * and skips endTransfer and stopping the service itself.
     */
    public final void pause() {
        Logger.debug("KTransfer", "[pauseTransfer]");
        if (transferThread != null) {
            cancelled = false;
            
            /* 停止服务 */
            StopServiceTask task = new StopServiceTask(transferService, fileService);
            task.start();
            
            transferThread.disconnect();
            transferThread = null;
        }
    }
    
    /**
     * Does not redo the counting in startTransfer, so the totals from the first start are kept.
     * fastMode makes the thread pass 1 to the remote startTransfer.
     */
    public final void resume() {
        Logger.debug("KTransfer", "[continueTransfer]");
        cancelled = false;
        transferThread = new TransferThread(this);
        transferThread.fastMode = true;
        transferThread.start();
        Logger.debug("KTransfer", "[continueTransfer] mThread start");
    }
    
    public final String getThumbFile() {
        return thumbFile;
    }
    
    /**
     * Only the first call builds fileMap and adds to the totals; retry clears firstStart so the
     * totals are not doubled. An old thread is only flagged through cancel, not waited for.
     */
    public final void startTransfer() {
        synchronized (this) {
            if (firstStart) {
                Logger.debug("KTransfer", "[startTransfer] First >>> ThreadId="
                        + Thread.currentThread().getId());
                if (fileList != null && fileList.size() > 0) {
                    fileMap = new HashMap<String, TransferFileBean>();
                    for (int i = 0; i < fileList.size(); i++) {
                        TransferFileBean fileBean = fileList.get(i);
                        if (fileBean.getFlag() == FLAG.DONE) {
                            continue;
                        }
                        fileBean.setState(STATE.IDLE);
                        // Keyed by the local path, which onTransferUpdate looks up. Two beans
                        // with the same path leave only the later one in the map.
                        fileMap.put(fileBean.getPath(), fileBean);
                        // Totals grow with +=; progress is created fresh in the constructor, so
                        // they start from zero.
                        progress.totalCount += 1;
                        progress.bytesTotal += fileBean.getTotalBytes();
                    }
                }
            } else {
                Logger.debug("KTransfer", "[startTransfer] Retry >>> ThreadId="
                        + Thread.currentThread().getId());
            }
            
            if (transferThread != null) {
                transferThread.cancel();
                transferThread = null;
            }
            cancelled = false;
            transferThread = new TransferThread(this);
            transferThread.start();
        }
    }
    
    /**
     * The cancel flag is set only if the thread is still running. A SendCancelTask is started
     * whenever a thread existed.
     */
    public final void stop() {
        synchronized (this) {
            Logger.debug("KTransfer", "[stopTransfer]");
            if (transferThread != null) {
                if (transferThread.isRunning()) {
                    transferThread.cancel();
                }
                transferThread = null;
                KFileServiceHandler.getDeviceName().wakeNotifier();
                SendCancelTask emitter = new SendCancelTask(transferService);
                emitter.start();
            }
        }
    }
    
    /**
     * startTransfer also locks this object; the lock is re-entrant, so the nested call does not
     * block.
     */
    public final void retry() {
        synchronized (this) {
            Logger.debug("KTransfer", "[retryTransfer]");
            firstStart = false;
            startTransfer();
        }
    }
    
    public final long getStartTime() {
        return startTime;
    }
    
    public final long getElapsedTime() {
        return elapsedTime;
    }
    
    public final long getTransferredBytes() {
        return progress.bytesDone;
    }
    
    public final long getTotalBytes() {
        return progress.bytesTotal;
    }
    
    public final boolean isFinished() {
        return state == TransferState.FINISHED;
    }
    
    public final boolean isCancelled() {
        return cancelled;
    }
    
    public final String getServerName() {
        return serverName;
    }
    
    public final String getServerIp() {
        return serverIp;
    }
    
    public final int getPercent() {
        return percent;
    }
    
    public final long getSpeed() {
        return lastSpeed;
    }
    
    public final int getTotalCount() {
        return progress.totalCount;
    }
    
    /**
     * Sums failed and succeeded files rather than reading doneCount.
     */
    public final int getDoneCount() {
        return progress.failedCount + progress.successCount;
    }
    
    /**
     * Percent is bytesDone*100/bytesTotal, clamped to 1..100. For example, 250 of 1000 bytes gives
     * 25, and a bytesTotal of 0 gives 0, which becomes 1. A bytesPerSecond of -1 means no new
     * rate: lastSpeed is kept but -1 is broadcast. Only non-negative values are stored, so a -1
     * call always differs from lastSpeed and always broadcasts.
     */
    public final synchronized void updateProgress(long bytesPerSecond, int finishedCount, int totalCount, long bytesDone,
            long bytesTotal, int currentIndex) {
        int newPercent = bytesTotal > 0 ? (int) (bytesDone * 100 / bytesTotal) : 0;
        if (newPercent <= 0) {
            newPercent = 1; // Minimum progress
        } else if (newPercent > 100) {
            newPercent = 100; // Maximum progress
        }
        
        /* 只有进度有变化时才需要更新发送消息 */
        if (percent != newPercent || lastFinishedCount != finishedCount || lastSpeed != bytesPerSecond) {
            percent = newPercent;
            lastFinishedCount = finishedCount;
            if (bytesPerSecond >= 0) lastSpeed = bytesPerSecond;

            transferService.broadcastTransferProgress(serverName, newPercent, bytesPerSecond, finishedCount, totalCount,
                    currentIndex);
        }
    }
    
    public final synchronized boolean isTransferring() {
        return transferThread != null;
    }
    
    /**
     * CANCEL and END return early; BEGIN and any other type go on to the byte accounting.
     * transferBytes is cumulative for the current file: with 300 stored and 500 reported, the
     * SpeedMonitor gets 200. A new position resets currentFileBytes, so the first sample of a file
     * counts in full. Paths not in fileMap, such as beans already DONE at start, are ignored.
     */
    @Override
    public final void onTransferUpdate(TYPE type, String filePath, long transferBytes) {
        if (type == TYPE.CANCEL) {
            Logger.debug("KTransfer", "[onTransferUpdate] CANCEL >>>>>");
            return;
        } else if (type == TYPE.BEGIN) {
            Logger.debug("KTransfer", "[onTransferUpdate] BEGIN >>>>> filePath[" + filePath + "]");
        } else if (type == TYPE.END) {
            Logger.debug("KTransfer", "[onTransferUpdate] END >>>>> filePath[" + filePath + "]");
            return;
        }
        
        TransferFileBean fileBean = fileMap.get(filePath);
        if (fileBean != null) {
            if (fileBean.getState() == STATE.IDLE) {
                fileBean.setState(STATE.DOING);
            }
            fileBean.setBytesDone(transferBytes);
            
            /* 说明已经到下一个文件了，此时需要重置数据 */
            if (fileBean.getPosition() != lastFileId) {
                lastFileId = fileBean.getPosition();
                currentFileBytes = 0;
            }
            
            final long incBytes = transferBytes - currentFileBytes;
            currentFileBytes = transferBytes;
            
            /* 更新历史速度 */
            if (speedMonitor != null) {
                speedMonitor.addSample(incBytes, System.currentTimeMillis());
            }
            
            updateProgress(-1, progress.successCount + progress.failedCount,
                    progress.totalCount, baseBytes + currentFileBytes, progress.bytesTotal,
                    progress.currentIndex);
        }
    }
    
    /**
     * Reports the same byte position as onTransferUpdate, with the new rate.
     */
    @Override
    public final void onSpeed(long bytesPerSecond) {
        updateProgress(bytesPerSecond, progress.successCount + progress.failedCount,
                progress.totalCount, baseBytes + currentFileBytes, progress.bytesTotal,
                progress.currentIndex);
    }
    
    /**
     * 对端中止发送
     */
    public final void cancelByServer() {
        Logger.debug("KTransfer", "[onServerStopAccept] >>>>> PC CANCEL");
        // The cancelled flag makes repeated server cancels stop and broadcast only once.
        // TransferThread calls this when a send returns ERROR_CANCEL.
        if (!cancelled) {
            cancelled = true;
            stop();
            transferService.broadcastStopAcceptFiles(serverName);
        }
    }
    
}
