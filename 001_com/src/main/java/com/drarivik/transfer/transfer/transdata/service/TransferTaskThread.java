/*
 * Runs one file-transfer session on its own thread, using the given TransferTask for both input
 * and output. It starts the file service for the task's server and announces the transfer with
 * per-category counts. It then walks images, videos, music, apps, documents and others in that
 * order, and sends each bean still marked UNDO through an existence check, a possible skip, and
 * finally a real send. Each result updates the shared counters in task.stats, the task's byte
 * offset and its status reporter. Volatile flags set from other threads stop the loops between
 * files, and the finally block cleans up according to which flag was set.
 */
package com.drarivik.transfer.transfer.transdata.service;

import android.text.TextUtils;

import com.drarivik.transfer.common.utils.FileUtil;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean.KeyValue;
import com.drarivik.transfer.kmq.cmd.CmdClient;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.OperationStatus;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor;
import com.norlelio.KmqClient;
import com.norlelio.CHECK_FILE_RESULT;
import com.norlelio.IGNORE_SEND_FILE_RESULT;
import com.norlelio.KmqClient.KMQ_RESULT;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps only its own flags. All counters, offsets and bean states it changes belong to the task
 * passed in.
 */
class TransferTaskThread extends Thread {
    /**
     * Set to true when run begins and back to false only after doTransfer and the exit logging
     * finish, so isRunning reports whether the thread body is still executing.
     */
    private volatile boolean running = false;
    /**
     * Checked before each file and again after each send returns, so a stop takes effect once the
     * current send call comes back.
     */
    volatile boolean interrupted = false;
    /**
     * Stops the loops like interrupted does, but also makes doTransfer end in CONNECT_LOSED and
     * skip all server-side cleanup in the finally block.
     */
    private volatile boolean wifiDisconnected = false;
    /**
     * Read once when startTransfer is called and passed as 1 or 0, so it has to be set before the
     * thread starts.
     */
    boolean resume = false;
    /**
     * Holds whether the last startService call succeeded, either at the start or after a timeout
     * restart, and decides whether stopFileService is called.
     */
    private boolean serviceStarted = false;
    final TransferTask task;

    TransferTaskThread(final TransferTask task) {
        this.task = task;
    }

    /**
     * Meant to be called from another thread; the volatile field makes the new value visible to
     * the loop checks.
     */
    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setWifiDisconnected(boolean wifiDisconnected) {
        this.wifiDisconnected = wifiDisconnected;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The index is the file's position across all categories, tmpPath is the category URL from the
     * server's reply, and remoteUrl carries the category name ("image", "video", "audio", ...)
     * used in the thumbnail path.
     */
    private void sendFile(final int index, final MediaBean bean, final String tmpPath, final String remoteUrl) {
        task.stats.currentIndex = index;
        Logger.debug("KTransfer", "[MyTaskThread] sendFile[%d] => %s tmpPath = %s fileType = %s", index, bean.getPath(), tmpPath,
                remoteUrl);
        bean.setState(TaskState.DOING);
        // A fresh id per file ties this file's check and ignore calls together.
        String id = UUID.randomUUID().toString();
        String remoteFileName = FileUtil.getFileName(bean.getPath());
        List<KeyValue> opt = new ArrayList<KeyValue>();
        // The casts below depend on the type code matching the bean class: 1 is read as VideoBean,
        // 5 as AppBean and 3 as MusicBean. Other codes add no options.
        switch (bean.getFileType()) {
            case 1: {
                String localThumbUrl = task.getServerUrl();
                // A server URL of "error" means no thumbnail option is added, but the file is
                // still checked and sent.
                if (!"error".equals(localThumbUrl)) {
                    String fileName = ((VideoBean) bean).getThumbPath();
                    try {
                        // Encodes the local path so it fits in a query value; for example, "/a b"
                        // becomes "%2Fa+b". If encoding fails, the raw path is used.
                        fileName = URLEncoder.encode(fileName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Produces "<server url>/thumb/video?filePath=<encoded path>" for a video.
                    localThumbUrl = String.format("%s/thumb/%s?filePath=%s", localThumbUrl, remoteUrl, fileName);
                    opt.add(new KeyValue("thumb", localThumbUrl));
                }
                break;
            }
            case 5: {
                String localThumbUrl = task.getServerUrl();
                if (!"error".equals(localThumbUrl)) {
                    String packageName_str = ((AppBean) bean).getPackageName();
                    // The thumbnail path is derived from the package name by turning dots into
                    // underscores. For example, "com.x.y" maps to APP_THUMB_DIR_PATH +
                    // "com_x_y.png".
                    String fileName = AppProcessor.APP_THUMB_DIR_PATH +
                            packageName_str.replace(".", "_")
                            + ".png";
                    try {
                        if (!TextUtils.isEmpty(fileName)) {
                            fileName = URLEncoder.encode(fileName, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    localThumbUrl = String.format("%s/thumb/%s?filePath=%s", localThumbUrl, remoteUrl, fileName);
                    opt.add(new KeyValue("thumb", localThumbUrl));
                }
                // Apps always carry name, version and package, whether or not a thumbnail option
                // was added.
                opt.add(new KeyValue("name", bean.getDisplayName()));
                opt.add(new KeyValue("version", ((AppBean) bean).getVersionName()));
                opt.add(new KeyValue("package", ((AppBean) bean).getPackageName()));
                break;
            }
            case 3:
                opt.add(new KeyValue("album", ((MusicBean) bean).getAlbum()));
                opt.add(new KeyValue("artist", ((MusicBean) bean).getArtist()));
                break;
            default:
                break;
        }

        // 发送文件前，先询问服务端是否需要发送
        CHECK_FILE_RESULT code = task.serviceHandler.checkFileExists(index, id, remoteFileName, remoteUrl,
                bean.getSize(), opt, bean.getPath());

        // 如果远端不需要发送就直接返回成功，也不用发文件了
        IGNORE_SEND_FILE_RESULT ignoreCode = IGNORE_SEND_FILE_RESULT.FAILED;
        // Only SUCCESS goes on to ask the server whether the file can be skipped. STOP and FAILED
        // map directly, and any other result keeps FAILED, which leads to a real send.
        if (code == CHECK_FILE_RESULT.SUCCESS) {
            ignoreCode = task.serviceHandler.ignoreFile(index, id, remoteFileName, remoteUrl, bean.getSize());
        } else if (code == CHECK_FILE_RESULT.STOP) {
            ignoreCode = IGNORE_SEND_FILE_RESULT.STOP;
        } else if (code == CHECK_FILE_RESULT.FAILED) {
            ignoreCode = IGNORE_SEND_FILE_RESULT.FAILED;
        }

        KMQ_RESULT ret;
        // The send target is the category URL followed by the file name; for example, tmpPath "x/"
        // and "a.jpg" give "x/a.jpg".
        String url = tmpPath + remoteFileName;

        // A skipped file counts as OK without sending bytes, and its size still feeds the speed
        // monitor. STOP becomes ERROR_CANCEL, and anything else performs the actual send.
        if (ignoreCode != IGNORE_SEND_FILE_RESULT.STOP) {
            if (ignoreCode == IGNORE_SEND_FILE_RESULT.SUCCESS) {
                ret = KMQ_RESULT.OK;
                if (task.speedMonitor != null) {
                    task.speedMonitor.addSample(bean.getSize(), System.currentTimeMillis());
                }
            } else {
                ret = task.serviceHandler.sendFile(bean.getPath(), url);
            }
        } else {
            ret = KMQ_RESULT.ERROR_CANCEL;
        }

        // A stop requested during the send discards the result. Status 3 is reported, and no
        // counters, progress or transfer flag are updated, so the bean keeps its flag and stays in
        // DOING state.
        if (interrupted || wifiDisconnected) {
            Logger.debug("TransferTask", "用户取消");
            task.statusReporter.reportStatus(3);
            return;
        }

        Logger.debug("KTransfer", "[MyTaskThread] sendFile[%s] result => %s", url, KmqClient.toKmqResultString(ret));
        // A cancel, whether from the server's STOP or from the send itself, reports status 4 and
        // calls onServerStopAccept. It leaves the transfer flag and all counters unchanged and
        // skips the progress update.
        if (ret == KMQ_RESULT.ERROR_CANCEL) {
            task.statusReporter.reportStatus(4);
            bean.setState(TaskState.ERROR);
            task.onServerStopAccept();
        } else {
            if (ret == KMQ_RESULT.OK) {
                Logger.debug("KTransfer", "[MyTaskThread] success to send the file => %s", bean.getPath());
                // Setting the flag to DONE keeps later loops and later runs from sending this bean
                // again, since only UNDO beans are sent.
                bean.setTransferFlag(OperationStatus.DONE);
                bean.setState(TaskState.DONE);
                task.stats.filesHandled++;
                task.stats.successCount++;
                task.stats.bytesTransferred += bean.getSize();
                task.baseOffset += bean.getSize();

                // 统计成功的次数
                Logger.debug("TransferTask", "numOfSuccess : %d", task.stats.successCount);

                task.statusReporter.reportSuccessCount(task.stats.successCount);
                task.statusReporter.reportBytes(task.stats.bytesTransferred);
                // The elapsed time is measured from the task's start, not from this file's start.
                long costMills = System.currentTimeMillis() - task.getStartTime();

                task.statusReporter.reportTimeMillis((int) costMills);
                // Speed is reported in KiB per second. For example, 10,485,760 bytes in 5,000 ms
                // gives 10,485,760,000 / 5,120,000 = 2048.
                task.statusReporter.reportSpeed(
                        (int) (task.stats.bytesTransferred * 1000 / (costMills * 1024)));
                // Counted by the bean's runtime class rather than the file type code;
                // reportTransferStats sends these counts.
                if (bean instanceof ImageBean) {
                    task.stats.imageCount++;
                } else if (bean instanceof VideoBean) {
                    task.stats.videoCount++;
                } else if (bean instanceof MusicBean) {
                    task.stats.musicCount++;
                } else if (bean instanceof AppBean) {
                    task.stats.appCount++;
                } else if (bean instanceof DocumentBean) {
                    task.stats.documentCount++;
                } else if (bean instanceof OtherBean) {
                    task.stats.otherCount++;
                }
            } else {
                // The FAILED flag keeps this bean out of the UNDO-only loops on any later run.
                bean.setTransferFlag(OperationStatus.FAILED);
                bean.setState(TaskState.ERROR);
                if (!interrupted) {
                    task.stats.filesHandled++;
                    task.stats.failCount++;
                    task.statusReporter.reportFailedCount(task.stats.failCount);
                    task.statusReporter.reportStatus(2);
                    // If this bean is the one whose partial bytes were recorded in lastIndex and
                    // lastBytes, those bytes are folded into baseOffset so that progress moves
                    // past the failed file.
                    if (task.lastIndex == bean.getIndex()) {
                        task.baseOffset += task.lastBytes;
                        task.lastBytes = 0;
                    }
                    Logger.error("KTransfer", "[MyTaskThread] ERROR: Failed to send the file => " + bean.getPath());
                } else {
                    Logger.warn("KTransfer", "[MyTaskThread] WARN: Skip the file for interrupt => " + bean.getPath());
                }
                // On a timeout, the service is stopped if it was running and then started again
                // for serverIp, so later files use a fresh service. The restart result replaces
                // serviceStarted.
                if (ret == KMQ_RESULT.ERROR_TIMEOUT) {
                    Logger.warn("KTransfer", "[MyTaskThread] ret == KMQ_RESULT.ERROR_TIMEOUT => " + bean.getPath());
                    if (serviceStarted) {
                        Logger.warn("KTransfer", "[MyTaskThread] KMQ_RESULT.ERROR_TIMEOUT before stop old service");
                        stopFileService();
                        Logger.warn("KTransfer", "[MyTaskThread] KMQ_RESULT.ERROR_TIMEOUT after stop old service");
                    }
                    Logger.warn("KTransfer", "[MyTaskThread] KMQ_RESULT.ERROR_TIMEOUT before startService");
                    serviceStarted = task.serviceHandler.startService(task.serverIp);
                    Logger.warn("KTransfer", "[MyTaskThread] KMQ_RESULT.ERROR_TIMEOUT after stopService => isServiceStarted" + serviceStarted);
                }
            }
            // The handled count passed here is failures plus successes; cancelled and discarded
            // files are not included.
            task.updateProgress(-1L, task.stats.failCount + task.stats.successCount, task.stats.fileTotal,
                    task.baseOffset, task.stats.totalBytes, task.stats.currentIndex);
        }
    }

    /**
     * Runs the whole session and then logs why it ended. A Wi-Fi drop takes priority over an
     * interrupt in the log.
     */
    @Override
    public void run() {
        Logger.debug("KTransfer", "[MyTaskThread] enter");
        running = true;
        doTransfer();
        if (wifiDisconnected) {
            Logger.debug("KTransfer", "[MyTaskThread] >>>>> Exist thread for wifi disconnect => ThreadID[%d]", Thread.currentThread().getId());
        } else if (interrupted) {
            Logger.debug("KTransfer", "[MyTaskThread] >>>>> Exist thread for interrupt => ThreadID[%d]", Thread.currentThread().getId());
        } else {
            Logger.debug("KTransfer", "[MyTaskThread] >>>>> Exist thread for normal => ThreadID[%d]", Thread.currentThread().getId());
        }
        running = false;
    }

    /**
     * Returns before the try block when a flag is already set, so a thread stopped before it
     * starts does no work and no cleanup at all.
     */
    private void doTransfer() {
        if (interrupted || wifiDisconnected) {
            return;
        }
        String transferId = null;
        task.speedMonitor.reset();
        task.setState(ServiceState.CONNECTING);
        try {
            Logger.debug("KTransfer", "[MyTaskThread] before startService");
            // If the service does not start, the state becomes CONNECT_FAILED. The finally block
            // then only pauses the monitor and sends a cancel if interrupted, because transferId
            // is still null and serviceStarted is false.
            serviceStarted = task.serviceHandler.startService(task.serverIp);
            Logger.debug("KTransfer", "[MyTaskThread] after startService");
            if (!serviceStarted) {
                Logger.error("KTransfer", "[MyTaskThread] ERROR: Failed to start file service!!!");
                task.setState(ServiceState.CONNECT_FAILED);
                return;
            }

            List<ImageBean> imageDatas = task.transferData.getImages();
            List<MusicBean> musicDatas = task.transferData.getMusic();
            List<VideoBean> videoDatas = task.transferData.getVideos();
            List<AppBean> appDatas = task.transferData.getApps();
            List<DocumentBean> documentDatas = task.transferData.getDocuments();
            List<OtherBean> otherDatas = task.transferData.getOthers();

            // Announces the session with a fresh UUID, the totals and per-category counts, the
            // number of files already handled, the token, the resume flag, and the video, music
            // and app lists.
            transferId = task.serviceHandler.startTransfer(UUID.randomUUID().toString(),
                    task.stats.fileTotal,
                    imageDatas.size(),
                    videoDatas.size(),
                    musicDatas.size(),
                    appDatas.size(),
                    documentDatas.size(),
                    otherDatas.size(),
                    task.stats.filesHandled,
                    task.stats.totalBytes,
                    task.serverToken,
                    resume ? 1 : 0,
                    videoDatas,
                    musicDatas,
                    appDatas);

            // An empty id is treated as a connection failure. The "<__error__:cancel>" reply is
            // handled like a normal finish with a broadcast, and because the id is non-empty, the
            // finally block still reports stats and stops the service.
            if (TextUtils.isEmpty(transferId)) {
                Logger.error("KTransfer", "[MyTaskThread] ERROR: Failed to start file transfer!!!");
                task.setState(ServiceState.CONNECT_FAILED);
                return;
            } else if ("<__error__:cancel>".equals(transferId)) {
                task.statusReporter.reportStatus(4);
                task.onServerStopAccept();
                task.setState(ServiceState.FINISHED);
                long endTime = System.currentTimeMillis();
                task.minDuration = endTime - task.startTime;
                Logger.debug("TransferTask", "[MyTaskThread] endTime=%d, cost=%dms", endTime, task.minDuration);
                //广播传输结束
                task.broadcastFinished(task.serverName, 0, task.minDuration,
                        task.stats.bytesTransferred, task.stats.successCount, task.stats.fileTotal,
                        interrupted);
                return;
            }
            // The returned id string is passed to ResponseCallback, which supplies both the
            // success check and the per-category URLs read below.
            ResponseCallback response = new ResponseCallback(transferId);
            if (!response.success) {
                Logger.error("KTransfer", "[MyTaskThread] ERROR: Failed to start file transfer!!!");
                task.setState(ServiceState.CONNECT_FAILED);
                return;
            }
            // The music URL is read under the key "audio", which matches the category name passed
            // for music files.
            String imageUrl = response.get("image");
            String videoUrl = response.get("video");
            String musicUrl = response.get("audio");
            String appUrl = response.get("app");
            String documentUrl = response.get("document");
            String otherUrl = response.get("other");
            task.setState(ServiceState.CONNECTED);

            // images
            int i = 0;
            // The counter i restarts for each category, but index keeps counting across all six.
            // Beans that are not UNDO still advance index, so every file keeps the same global
            // position on every run.
            int index = 0;
            // Once a flag is set, this loop and every later category loop exit at their first
            // check.
            while (!interrupted && !wifiDisconnected && i < imageDatas.size()) {
                ImageBean bean = imageDatas.get(i++);
                if (bean.getTransferFlag() == OperationStatus.UNDO) {
                    sendFile(index, bean, imageUrl, "image");
                }
                index++;
            }
            // videos
            i = 0;
            while (!interrupted && !wifiDisconnected && i < videoDatas.size()) {
                VideoBean bean = videoDatas.get(i++);
                if (bean.getTransferFlag() == OperationStatus.UNDO) {
                    sendFile(index, bean, videoUrl, "video");
                }
                index++;
            }

            // music
            i = 0;
            while (!interrupted && !wifiDisconnected && i < musicDatas.size()) {
                MusicBean cur = musicDatas.get(i++);
                if (cur.getTransferFlag() == OperationStatus.UNDO) {
                    sendFile(index, cur, musicUrl, "audio");
                }
                index++;
            }

            // apps
            i = 0;
            while (!interrupted && !wifiDisconnected && i < appDatas.size()) {
                AppBean cur = appDatas.get(i++);
                if (cur.getTransferFlag() == OperationStatus.UNDO) {
                    sendFile(index, cur, appUrl, "app");
                }
                index++;
            }

            // document
            i = 0;
            while (!interrupted && !wifiDisconnected && i < documentDatas.size()) {
                DocumentBean cur = documentDatas.get(i++);
                if (cur.getTransferFlag() == OperationStatus.UNDO) {
                    sendFile(index, cur, documentUrl, "document");
                }
                index++;
            }

            // other
            i = 0;
            while (!interrupted && !wifiDisconnected && i < otherDatas.size()) {
                OtherBean cur = otherDatas.get(i++);
                if (cur.getTransferFlag() == OperationStatus.UNDO) {
                    sendFile(index, cur, otherUrl, "other");
                }
                index++;
            }

            // A Wi-Fi drop ends in CONNECT_LOSED with no broadcast. Every other ending, including
            // an interrupt, reaches FINISHED and broadcasts with the interrupted flag.
            if (wifiDisconnected) {
                task.setState(ServiceState.CONNECT_LOSED);
                return;
            } else {
                Logger.info("KTransfer", "[MyTaskThread] All done, numOfFailed=%d, numOfSuccess=%d, numOfTotal=%d",
                        task.stats.failCount, task.stats.successCount, task.stats.fileTotal);
                task.setState(ServiceState.FINISHED);
                long endTime = System.currentTimeMillis();
                // minDuration has to be set here because reportTransferStats in the finally block
                // sends it.
                task.minDuration = endTime - task.startTime;
                Logger.debug("TransferTask", "[MyTaskThread] endTime=%d, cost=%dms", endTime, task.minDuration);
                //广播传输结束
                task.broadcastFinished(task.serverName, 0, task.minDuration,
                        task.stats.bytesTransferred, task.stats.successCount, task.stats.fileTotal,
                        interrupted);
            }
        } finally {
            // With Wi-Fi lost, nothing more is sent to the server. Otherwise the steps run in
            // order: a cancel if interrupted, then the end-of-transfer stats if a transfer id
            // exists, then the service stop.
            task.speedMonitor.pause();
            if (!wifiDisconnected) {
                if (interrupted) {
                    Logger.debug("TransferTask", "[run] sendCancelTransfer=%s",
                            CmdClient.getInstance().sendCancelTransfer(task.serverIp));
                }
                if (!TextUtils.isEmpty(transferId)) {
                    reportTransferStats();
                }
                if (serviceStarted) {
                    stopFileService();
                }
            }
        }
    }

    // 分文件类型上报个数
    public void reportTransferStats() {
        // Each report uses a fresh UUID and sends the totals, per-type success counts, byte
        // totals, duration and token gathered in task.stats and the task.
        task.serviceHandler.endTransfer(UUID.randomUUID().toString(),
                task.stats.fileTotal,
                task.stats.successCount,
                task.stats.imageCount,
                task.stats.videoCount,
                task.stats.musicCount,
                task.stats.appCount,
                task.stats.documentCount,
                task.stats.otherCount,
                task.stats.totalBytes,
                task.stats.bytesTransferred,
                task.minDuration,
                task.serverToken
        );
    }

    public void stopFileService() {
        // serviceStarted keeps its value here; inside this class, callers reach this method only
        // when that flag is true.
        task.serviceHandler.stopService();
    }

}
