/*
 * Runs one app download from start to finish. execute drives a retry loop around downloadFile,
 * which streams the APK over HTTP with Range requests into a local file. When the loop ends,
 * execute either records a failure state or hands the finished file to the installer path. Shared
 * counters (retryCount, failCount, notFound) and the cancelled, paused and stopped flags tie the
 * pieces together: downloadFile and handleDownloadException update them, and execute reads them to
 * retry the same URL, switch to a backup URL through resetAndRetryWithNewUrl, or give up. Progress
 * is written back into the shared DownloadInfo, persisted through DbInvokeManager, pushed to the
 * listener and notification, and reported to the stat helpers throughout.
 */
package com.drarivik.ShouJiKong.service.download;

import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ProxyConnector;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadException;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadFileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.ApkInstaller;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.report.StatRecord;
import com.drarivik.stat.ConnectionStats;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the state of a single run. execute does not reset the counters or flags at its start, so
 * values left by an earlier call carry over into the next one.
 */
public class DownloadTask {
    /**
     * Shared, mutable record of the app being fetched. downloadFile updates its start position,
     * progress and state as bytes arrive, and execute reads them afterwards to decide the outcome.
     */
    DownloadInfo downloadInfo;

    public DownloadTask(DownloadInfo downloadInfo,
                        DownloadListener progressListener) {
        this.downloadInfo = downloadInfo;
        setProgressListener(progressListener);
    }

    /**
     * Counts attempts on the current URL, and the execute loop stops at 3. The value -1 means data
     * has just arrived or a new URL has just been chosen. It makes execute skip the next back-off
     * sleep, and the increment that follows lands on 0.
     */
    private int retryCount = 0;
    /**
     * Atomic because cancel is called from outside the downloading thread while the read loop
     * polls it on every chunk.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Volatile so a pause set from another thread is seen by the read loop and the retry loop
     * without extra locking.
     */
    private volatile boolean paused = false;
    /**
     * Set in execute's finally block once a run has ended, whichever path it returned by.
     */
    private boolean finished = false;
    /**
     * Failures counted on the current URL. Reaching 3 makes execute switch URL instead of sleeping
     * and retrying. HTTP errors jump it straight to 3, and any successful read sets it to -1.
     */
    private int failCount = 0;
    /**
     * Set when the server answered 404. It suppresses the generic failure toast, and on the last
     * backup URL it arms retryAfterFailure.
     */
    private boolean notFound = false;
    /**
     * Set only when the IP backup URL also returned 404. execute then shows the failure toast and
     * removes the download from the service.
     */
    private boolean retryAfterFailure = false;
    /**
     * Start of the current execute call, used for the elapsed-seconds and first-byte timings sent
     * to the stats.
     */
    private long startTime = 0;
    private ConnectionStats downloadStats = new ConnectionStats();
    /**
     * Starts true and is cleared only when execute finds no network, so it separates "no network"
     * from the other failures.
     */
    private boolean succeeded = true;
    /**
     * Set by the error handlers for conditions that retrying cannot fix (storage, file path, or
     * handleNetworkNotRetry); it ends the retry loop.
     */
    private boolean stopped = false;
    /**
     * -1 is the sentinel that makes the next formatSpeed call start a fresh measurement.
     * downloadFile's finally block restores it.
     */
    private long lastSpeedTime = -1;
    private double lastSpeedBytes = 0;
    public DecimalFormat df = new DecimalFormat("#.00");
    /**
     * Sliding window of the last TIME_NUM speed samples in KB/s; formatSpeed averages it for
     * display.
     */
    private ArrayList<Double> alTime = null;
    private final int TIME_NUM = 5;
    /**
     * Last text produced by formatSpeed. downloadFile resets it to "0K/s" when it returns or
     * throws.
     */
    private String speedText = "0K/s";

    /**
     * Volatile and copied to a local before the null check in downloadFile, so a concurrent
     * setProgressListener(null) cannot cause a null call.
     */
    private volatile DownloadListener progressListener = null;

    public void setProgressListener(DownloadListener downloadListener) {
        this.progressListener = downloadListener;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public String getSpeedText() {
        return speedText;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /**
     * True only at exactly 100 percent; a missing downloadInfo yields -1 and so counts as
     * incomplete.
     */
    private boolean isProgressComplete() {
        return (getProgressValue() == 100) ? true : false;
    }

    /**
     * Returns -1 when downloadInfo is null.
     */
    private int getProgressValue() {
        return (downloadInfo != null ? downloadInfo.getProgress() : -1);
    }

    /**
     * 引擎开始工作
     */
    public boolean execute(Context con) {
        // Announces state 0 and stores the record, then loops over download attempts. Afterwards
        // it maps the outcome to a stored state: paused leaves the state alone, no network gives
        // 1, cancel restores the row's state, any other failure gives -3, and completion goes to
        // onDownloadSuccess. Every failure path returns true; only the success path can return
        // false, through the install result. The finally block always sends the closing report and
        // sets finished.
        try {
            downloadStats.reset();
            startTime = System.currentTimeMillis();
            // Broadcasts the running state with whatever progress is already stored, so a resumed
            // download shows its old percentage at once.
            updateProgressInDb(0, downloadInfo.getProgress());
            downloadInfo.setDownloadstate(0);

            // Clears the sent flag before the row is rewritten below, so the report status is
            // reset for this new attempt.
            if (downloadInfo.getIsSend() == 1) {
                downloadInfo.setIsSend(0);
                KInfocHelper.updateReportApp(downloadInfo.appid, 0, 0, null);
            }
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadInfo,
                    SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

            // Kept so the primary URL can be put back if a failed run ends with nothing downloaded
            // from a backup URL.
            String originalUrl = downloadInfo.getDownlaodurl();
            downloadStats.setCurrentHost(originalUrl);
            KInfocHelper.reportDownloadResult(downloadStats, downloadInfo, false, 1);

            // Trace with only code-1 failures and no data: failure 1 sleeps 1000 ms (retryCount
            // 0→1), and failure 2 sleeps 2000 ms (1→2). Failure 3 brings failCount to 3, so the
            // URL is switched instead. Failures that leave failCount alone only advance
            // retryCount, and three of them end the loop.
            while (retryCount < 3 && !cancelled.get() && !paused && !stopped && !isProgressComplete()) {

                // Without a network there is no point retrying. The task is handed to the
                // service's stopped list and succeeded is cleared so the failure branch below
                // stores state 1.
                if (!NetworkUtils.isNetworkAvailable(DaemonApplication.mContext)) {
                    succeeded = false;
                    // 上报无网络的下载结果
                    KInfocHelper.reportDownloadResult(downloadStats, downloadInfo, false, 5);
                    DownloadServiceImpl.getInstance().addStoppedInfo(downloadInfo);
                    break;
                } else {
                    try {
                        // Any exception from the attempt is converted into counter or flag changes
                        // by handleDownloadException; the loop itself never rethrows.
                        downloadWithWakeLock();
                    } catch (Exception e) {
                        KInfocHelper.updateReportApp(downloadInfo.appid, 54, 0, null);
                        handleDownloadException(e);
                    }
                    // Checked again after the attempt because downloadFile may have completed or
                    // noticed a pause or cancel, and the handlers may have set stopped.
                    if (cancelled.get() || paused || stopped || isProgressComplete()) {
                        break;
                    } else {
                        if (failCount < 3) {
                            // A -1 here means data was read during the attempt or a new URL was
                            // just chosen, so the first retry happens with no delay.
                            if (retryCount != -1) {
                                int retryDelay = getRetryDelay(retryCount);
                                try {
                                    Thread.sleep(retryDelay);
                                } catch (InterruptedException e) {
                                    KInfocHelper.updateReportApp(downloadInfo.appid, 55, 0, null);
                                }
                            }
                            // Moves from -1 to 0 after a successful read, giving the same URL a
                            // fresh set of attempts.
                            retryCount++;
                        } else { // 超过限制次数，尝试新的URL切换
                            // 切换配置额外的URL地址
                            if (!resetAndRetryWithNewUrl())
                                break;
                        }
                    }
                }
            }

            // Sent on every exit from the loop, before the outcome is inspected.
            KInfocHelper.updateReportApp(downloadInfo.appid, 50, 0, null);

            // A pause returns before any state is written, so the stored progress and URL stay as
            // the download left them for a later resume.
            if (paused) {
                KInfocHelper.reportDownloadResult(downloadStats, downloadInfo, false, 4);
                KInfocHelper.updateReportApp(downloadInfo.appid, 51, 0, null);
                return true;
            }

            if (!isProgressComplete()) {
                // Only the no-network path clears succeeded, so this branch always means no
                // connectivity.
                if (!succeeded) {
                    downloadInfo.setDownloadstate(1);
                    updateProgressInDb(1, downloadInfo.getProgress());

                } else if (cancelled.get()) {

                    // On cancel the state is taken from the stored row, which the canceller may
                    // already have changed. If the row is gone, state 1 is used.
                    DownloadInfo data = (DownloadInfo) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
                            downloadInfo.getAppid(), SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    if (data != null) {
                        downloadInfo.setDownloadstate(data.getDownloadstate());
                    } else {

                        downloadInfo.setDownloadstate(1);
                    }
                    KInfocHelper.reportDownloadResult(downloadStats, downloadInfo, false, 6);

                } else {
                    // The generic failure toast is shown only when the URL limit was reached and
                    // the cause was not a 404. A stop from storage or path errors has already
                    // shown its own toast.
                    if (failCount >= 3 && !notFound) {
                        UiInstance.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DaemonApplication.mContext, StringRes.downloadFailed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    KInfocHelper.updateReportApp(downloadInfo.getAppid(),
                            4, StatRecord.hashPath(downloadInfo.getDownlaodurl()), null);
                    // Elapsed time is reported in whole seconds; for example, 12,500 ms becomes
                    // 12.
                    downloadStats.setLastTime((System.currentTimeMillis() - startTime) / 1000);
                    KInfocHelper.reportDownloadResult(downloadStats, downloadInfo, false, 3);
                    downloadStats.reset();
                    KInfocHelper.reportInBackground(downloadInfo.getDownlaodurl(), 2);
                    // Covers every remaining failure, including a stop set by the handlers and
                    // giving up after all URL switches.
                    downloadInfo.setDownloadstate(-3);
                    updateProgressInDb(-3, downloadInfo.getProgress());

                    // Set only when the final IP backup URL also returned 404. The notice both
                    // toasts and removes the task from the service.
                    if (retryAfterFailure) {
                        showRetryNotice(con);
                    }

                }

                // With nothing downloaded there is no partial file tied to a backup URL, so the
                // primary URL is restored for the next run. When progress is above zero the backup
                // URL is kept, because the partial file came from it.
                if (downloadInfo.getProgress() == 0) {
                    downloadInfo.setDownlaodurl(originalUrl);
                }

                // Persists the final state and, possibly, the restored URL in one update.
                DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadInfo,
                        SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                KInfocHelper.updateReportApp(downloadInfo.appid, 52, 0, null);

                return true;
            } else {
                // 下载成功
                if (isProgressComplete() && 4 != downloadInfo.getSignatureType()) {
                    // Signature type 4 skips finishDownload here; onDownloadSuccess handles it
                    // through ApkInstaller.installApp instead.
                    DownloadFileUtils.finishDownload(downloadInfo);
                }
                return onDownloadSuccess(con);
            }
        } finally {
            // Runs on every return path, including the success path, so this closing report and
            // the finished flag are always set.
            KInfocHelper.updateReportApp(downloadInfo.appid, 53, 0, null);
            finished = true;
        }
    }

    /**
     * Only sets the flag; the read loop notices it after its next read returns and stops writing
     * from then on.
     */
    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Only sets the flag; execute later returns without storing a new state, so the record keeps
     * its progress for a resume.
     */
    public synchronized void pause() {
        paused = true;
    }

    /**
     * Holds a partial wake lock around downloadFile so the CPU keeps running while the screen is
     * off. Either half of the lock setup may be skipped if the service or lock is unavailable, and
     * the download still runs. Failures are logged to the stats and rethrown unchanged.
     */
    private void downloadWithWakeLock() throws DownloadException, IOException, InterruptedException {
        long beg = System.currentTimeMillis();
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager pm = (PowerManager) DaemonApplication.mContext.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "shoujikong wakelock");
            }
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            downloadFile(downloadInfo);
        } catch (Exception e) {
            // The exception's text, including its class name, is both logged and scanned for
            // socket failures below.
            String msg = e.toString();
            long end1 = System.currentTimeMillis();
            downloadStats.addEntry(new StatRecord(end1 - beg, msg, downloadInfo.getDownlaodurl()));
            downloadStats.incrementRequestCount();

            // Only socket-level failures mark the host as bad here; HTTP status failures are
            // already recorded inside downloadFile.
            if (msg.contains("java.net.SocketException") || msg.contains("java.net.SocketTimeoutException")) {
                downloadStats.recordHostResult(downloadInfo.getDownlaodurl(), false);
            }
            throw e;
        } finally {
            // Released only while still held, and release errors are swallowed so they cannot hide
            // the download exception being rethrown.
            if (wakeLock != null && wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    // ignore error
                }
            }
        }
    }

    /**
     * 重置和尝试新的URL
     *
     * @return true: 切换 Host 成功 false: 无法切换
     */
    private boolean resetAndRetryWithNewUrl() {
        // Moves the task along the URL chain: primary, then the first backup prefix, then the IP
        // backup path, which is the end of the chain. A URL on the second named backup prefix also
        // moves to the IP path. It returns false, so execute gives up, when the record lacks a
        // market name or market id, has signature type 4, or is already on the IP path. Otherwise
        // it clears partial progress, and true makes execute keep looping.
        if (TextUtils.isEmpty(downloadInfo.marketName) || downloadInfo.getmMarketAppId() <= 0
                || downloadInfo.signatureType == 4) {
            return false;
        }

        boolean result = false;
        String beforeChangedUrl = downloadInfo.getDownlaodurl();
        // 不是备用地址时切换到第一备用地址，否则切换到第二备用地址；已是第二备用地址时不再切换
        if (beforeChangedUrl.startsWith("http://backup1.example/apk")
                || beforeChangedUrl.startsWith(ipBackupApkPath())
                || beforeChangedUrl.startsWith("http://backup2.example/apk")) {
            // Already on the last backup, so there is nowhere further to go. A 404 here arms the
            // retry notice that execute shows after the loop.
            if (beforeChangedUrl.startsWith(ipBackupApkPath())) {
                if (beforeChangedUrl.startsWith(ipBackupApkPath())
                        && notFound) {
                    retryAfterFailure =  true;
                }
                return result;
            } else {
                // Current URL is one of the two named backup prefixes, so the next and last step
                // is the IP backup path.
                switchToBackupUrl();
            }
        } else {
            // Anything that is not a backup URL is treated as the primary, so the first backup is
            // tried next.
            switchToBakUrl();
        }

        // Counted only when bytes had been downloaded before the switch, since those bytes are now
        // discarded.
        if (downloadInfo.getProgress() > 0) {
            downloadStats.incrementCount();
        }

        //检查非wifi网络的情况
        handleNetworkNotRetry();
        InstallReporter reportError = ReportManager.getInstance().createReporter(ReportManager.REPORT_TYPE, "", (byte) 0);
        if (reportError != null) {
            reportError.report("qj", "1");
        }

        // This reset must come after handleNetworkNotRetry, which only acts while progress is
        // still above zero.
        downloadInfo.setStartPos(0);
        downloadInfo.setProgress(0);
        DownloadFileUtils.deleteRecordFiles(downloadInfo);

        // Together these give the new URL a full set of attempts, and the first retry on it
        // happens without delay.
        retryCount = -1;
        failCount = 0;
        notFound = false;
        result = true;
        return result;
    }

    /**
     * Rebuilds the URL under the first backup prefix using the record's market, id and version
     * fields.
     */
    private void switchToBakUrl() {
        String url = buildApkFilePath(downloadInfo, "http://backup1.example/apk");
        downloadInfo.setDownlaodurl(url);
    }

    /**
     * Rebuilds the URL under the IP backup path from ipBackupApkPath, which can be overridden by a
     * system property.
     */
    private void switchToBackupUrl() {
        String url = buildApkFilePath(downloadInfo, ipBackupApkPath());
        downloadInfo.setDownlaodurl(url);
    }

    /**
     * 已有下载进度且网络状态既不是 3 也不是 4 时，中断下载任务
     */
    private void handleNetworkNotRetry() {
        // Called just before partial progress is thrown away. Setting stopped makes execute leave
        // its loop and store the -3 failure state instead of downloading again from zero.
        int networkType = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
        if (downloadInfo.getProgress() > 0
                && 3 != networkType
                && 4 != networkType) {
            stopped = true;
            // Signature type 4 downloads are handed back to the service with a false flag and a
            // "stopped" toast. Other types get a "paused" toast, and each path logs its own stat
            // tag.
            if (4 == downloadInfo.getSignatureType()) {
                DownloadServiceImpl.getInstance().restoreDownloadInfo(downloadInfo, false);

                UiInstance.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                DaemonApplication.mContext,
                                StringRes.downloadStoppedByNetwork,
                                Toast.LENGTH_LONG).show();
                    }
                });
                downloadStats.addEntry(new StatRecord(0, "checkNotRetry_1", downloadInfo.getDownlaodurl()));
            } else {
                UiInstance.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                DaemonApplication.mContext,
                                StringRes.downloadPausedByNetwork,
                                Toast.LENGTH_LONG).show();
                    }
                });
                downloadStats.addEntry(new StatRecord(1, "checkNotRetry_2", downloadInfo.getDownlaodurl()));
            }
        }
    }

    /**
     * Converts a failure from downloadFile into changes to the counters and flags that execute
     * reads. Exceptions that are not DownloadException change nothing, so execute simply counts
     * them as another attempt.
     */
    private void handleDownloadException(Exception e) {
        if (e instanceof DownloadException) {
            DownloadException de = (DownloadException) e;
            switch (de.code) {
                case 1:
                    // Generic failure such as a dropped connection or HTML instead of an APK;
                    // three of these on one URL trigger a switch.
                    failCount++;
                    break;
                case 2:
                    int reponseCode = ((DownloadException) e).resCode;

                    // An HTTP status from 300 to 600, or the internal size-mismatch code 701,
                    // forces an immediate URL switch by setting failCount to 3. Any other status
                    // only costs one attempt.
                    if ((reponseCode >= 300 && reponseCode <= 600)
                            || reponseCode == 701) {
                        failCount = 3;
                        if (reponseCode == 404) {
                            notFound = true;
                        }
                    }
                    break;

                // Sets stopped because more attempts cannot free storage.
                case 3:
                    // 存储空间不足
                    stopped = true;
                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DaemonApplication.mContext, StringRes.storageNotEnough,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                // Size inconsistency: the partial file cannot be resumed, so progress and the
                // record files are cleared and the next attempt starts from byte 0.
                case 4:
                    // 文件长度异常，从头下载
                    handleNetworkNotRetry();
                    InstallReporter reportError = ReportManager.getInstance()
                            .createReporter(
                                    ReportManager.REPORT_TYPE,
                                    "",
                                    (byte) 0);
                    if (reportError != null) {
                        reportError.report("qi", "1");
                    }
                    // Cleared after handleNetworkNotRetry, which needs the old progress value to
                    // decide whether to stop.
                    downloadInfo.setStartPos(0);
                    downloadInfo.setProgress(0);
                    DownloadFileUtils.deleteRecordFiles(downloadInfo);
                    break;

                // Same toast as case 6, and it also stops the task.
                case 5:
                    stopped = true;
                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    DaemonApplication.mContext,
                                    StringRes.filePathError,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                case 6:
                    // 文件路径错误
                    stopped = true;

                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    DaemonApplication.mContext,
                                    StringRes.filePathError,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                // Stops the task with the APK-path toast.
                case 7:
                    stopped = true;
                    UiInstance.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    DaemonApplication.mContext,
                                    StringRes.apkPathError,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Posted to the UI thread, where the toast is shown and the task is removed from the service.
     */
    private void showRetryNotice(Context con) {
        UiInstance.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DaemonApplication.mContext, StringRes.downloadFailed,
                        Toast.LENGTH_SHORT).show();
                DownloadServiceImpl.getInstance().removeDownloadInfo(downloadInfo);
            }
        });
    }

    /**
     * Marks the task done (state 2), stores it, reports, and then starts installation unless the
     * task was paused in the meantime. Returns the installer's result, or false when paused.
     */
    private boolean onDownloadSuccess(Context con) {
        String type = "a";// download success
        boolean result = false;
        final InstallReporter reportAdd = ReportManager.getInstance().createReporter(downloadInfo.getPkname(),
                downloadInfo.getAppname(), (byte) 1);
        if (reportAdd != null) {
            reportAdd.reportDetail(type, "1", String.valueOf(downloadInfo.getIsupgrade()), downloadInfo.getDownlaodurl());
        }
        // Stored before any install attempt, so the completed download is recorded even if
        // installation fails.
        downloadInfo.setDownloadstate(2);
        downloadInfo.setDownloadSuccessTime(System.currentTimeMillis());
        DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadInfo,
                SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        if (reportAdd != null) {
            reportAdd.reportValue(type, "2", String.valueOf(AppConfig
                    .isGetRoot()));
        }
        // With root, state 8 is broadcast before installation; without root, state 2 is broadcast
        // afterwards instead.
        if (AppConfig.isGetRoot()) {
            updateProgressInDb(8, 100);
        }

        // 上报下载结束
        reportDownloadEnd(type, reportAdd);

        if (!paused) {
            // Signature type 4 installs straight away; if that fails, the downloaded file and
            // progress are discarded through handleDownloadFailure.
            if (downloadInfo.signatureType == 4) {
                result = ApkInstaller.installApp(con, downloadInfo, reportAdd, downloadStats, type);
                if (!result) {
                    handleDownloadFailure(con, type, reportAdd);
                }
            } else {// 下载完后安装
                // Other types are only prepared for installation here.
                result = ApkInstaller.prepareInstall(downloadInfo, reportAdd, downloadStats, type);

            }
            if (!AppConfig.isGetRoot()) {
                if (!paused) {
                    updateProgressInDb(2,
                            100);
                }
            }
        }
        return result;
    }

    /**
     * Install failure for a signature type 4 download. It deletes the record files, then either
     * restores the task through the service (network state 3) or resets its state to -3 with zero
     * progress and restores it differently. The app id is reported before being set to -1, so that
     * assignment must stay last.
     */
    private void handleDownloadFailure(Context con, String type, InstallReporter reportAdd) {
        // 上报安装失败

        DownloadFileUtils.deleteRecordFiles(downloadInfo);

        int networkType = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
        // Network state 3 shows the install-failed toast and restores the task with true; any
        // other state resets progress and restores with false.
        if (3 == networkType) {
            UiInstance.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(con, con
                            .getString(StringRes.installFailed),
                            Toast.LENGTH_SHORT).show();
                }
            });
            DownloadServiceImpl.getInstance().restoreDownloadInfo(downloadInfo, true);
        } else {
            UiInstance.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            DaemonApplication.mContext,
                            StringRes.downloadStoppedByNetwork,
                            Toast.LENGTH_LONG).show();
                }
            });
            // Clears the success time and start position too, so the stored record no longer looks
            // finished.
            downloadInfo.setDownloadstate(-3);

            downloadInfo.setDownloadSuccessTime(0);
            downloadInfo.setStartPos(0);
            downloadInfo.setProgress(0);
            DownloadServiceImpl.getInstance().restoreDownloadInfo(downloadInfo, false);
        }

        KInfocHelper.updateReportApp(downloadInfo.getAppid(), 6, 0, null);

        if (reportAdd != null) {
            // Sends 7 when the APK path mode is 102 and 10 otherwise.
            reportAdd.report(type, String.valueOf(102 == downloadInfo.getApkPathMode() ? 7 : 10));
            KInfocHelper.reportInstallError(reportAdd, (short) 6, 0, 0, 0, true);
        }
        downloadInfo.setAppid(-1);
    }

    /**
     * Sends the end-of-download reports in a fixed order and then resets the stats, so the numbers
     * gathered during this run are not counted again.
     */
    private void reportDownloadEnd(String type, InstallReporter reportAdd) {
        KInfocHelper.updateReportApp(downloadInfo.getAppid(), 1, 0, null);
        // Elapsed time since execute began, in whole seconds.
        downloadStats.setLastTime((System.currentTimeMillis() - startTime) / 1000);
        if (reportAdd != null) {
            reportAdd.report(type, "3");
        }
        int networkType = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
        // The extra background report goes out only on network state 3 and only when the stats
        // value is between 1 and 79.
        if (3 == networkType) {
            int size = downloadStats.getNetworkType();
            if (size > 0 && size < 80) {
                KInfocHelper.reportInBackground(downloadInfo.getDownlaodurl(), 3);
            }
        }
        KInfocHelper.reportDownloadInstallResult(downloadInfo, 1, 4);
        KInfocHelper.reportDownloadResult(downloadStats, downloadInfo, true, 2);
        downloadStats.reset();
    }


    /**
     * Only broadcasts the state and percentage through the service; it writes nothing to the
     * database itself and does nothing when downloadInfo is null.
     */
    private void updateProgressInDb(int progressState, int progress) {
        if (downloadInfo != null) {
            DownloadServiceImpl.broadcastProgress(downloadInfo.getAppid(), progressState, progress);
        }
    }

    /**
     * 真正的下载流程
     */
    private void downloadFile(DownloadInfo info) throws DownloadException,
            IOException, InterruptedException {
        // Streams the file into local storage and reconnects with a Range header from the current
        // byte until the byte count equals the total length. A short response therefore resumes in
        // place instead of failing. It returns normally when done, paused or cancelled, or when no
        // connection could be opened. All failures leave as DownloadException with a code that
        // handleDownloadException understands.
        HttpURLConnection con = null;
        InputStream is = null;
        FileOutputStream fos = null;
        int readlen = 0;
        int progress = 0;
        long progressdata = 0;
        // -1 guarantees the first pass of the loop below connects, since progressdata is never
        // negative.
        long fileTotalLength = -1;
        // Counts only bytes read in this call, for the average speed; progressdata also includes
        // resumed bytes.
        long downloadedBytes = 0;
        int intervalSize = 0;
        long beg = System.currentTimeMillis();
        try {
            File file = null;
            boolean append = false;

            byte[] buf;
            file = DownloadFileUtils.getDownloadFile(info, downloadStats);
            if (file != null) {
                if (file.exists()) {
                    // The expected length defaults to the stored file size when no earlier
                    // response has set it.
                    if (info.reqHeadLen <= 0) {
                        info.reqHeadLen = info.getFileSize();
                    }
                    // A partial file shorter than the expected length is resumed: for example,
                    // 4,000 bytes of 10,000 continue at byte 4,000 in append mode. An empty or
                    // too-large file is overwritten from byte 0.
                    if (file.length() > 0 && file.length() < info.reqHeadLen) { //当下载之前的文件比较小的情况下，附加文件的方式继承之前的
                        progressdata = file.length();
                        info.setStartPos(progressdata);
                        append = true;
                    } else { //如果下载之前的文件过大，那么，将直接覆盖之前的文件
                        progressdata = 0;
                        info.setStartPos(progressdata);
                    }
                } else {
                    progressdata = 0;
                    info.setStartPos(progressdata);
                }
                try {
                    // When append is false, opening the stream truncates any old content.
                    fos = new FileOutputStream(file, append);

                } catch (FileNotFoundException e) {
                    throw new DownloadException(6,
                            "download error :  apkfile open fail" + e.toString());
                }
            } else {
                // Code 6 makes execute stop with the file-path toast.
                throw new DownloadException(6,
                        "download error : file dir not exist");
            }
            beg = System.currentTimeMillis();
            // Re-read from the record, which holds the start position that was just chosen.
            progressdata = info.getStartPos();

            // 论证URL地址的有效性！
            URL url = new URL(info.getDownlaodurl());

            // Each pass makes one HTTP request for the bytes still missing, and ends on
            // completion, pause or cancel.
            for (; ; ) {

                if (progressdata == fileTotalLength) {
                    break;
                } else {
                    long fileStart = progressdata;
                    int byteCount = 0;

                    if (cancelled.get() || paused) {
                        break;
                    } else {

                        // A null connection ends the attempt silently; execute then treats it as
                        // an attempt that made no progress.
                        con = ProxyConnector
                                .openConnection(url);
                        if (con == null) {
                            if (is != null) {
                                is.close();
                            }
                            return;
                        }
                        con.setConnectTimeout(30000);
                        con.setReadTimeout(30000);
                        // Always requests from the current byte to the end, for example
                        // "bytes=4000-", so both fresh and resumed downloads use the same request.
                        String range = String.format("bytes=%s-", fileStart);
                        con.setRequestProperty("Range", range);
                        long start1 = System.currentTimeMillis();
                        byteCount = con.getResponseCode();
                        // Any status other than 200 or 206 is raised as code 2 with the status
                        // attached, which handleDownloadException uses to decide on a URL switch.
                        if (byteCount != 200 && byteCount != 206) {
                            long end = System.currentTimeMillis();
                            downloadStats.addEntry(new StatRecord(end - start1, "Failure", info.getDownlaodurl()));
                            downloadStats.recordHostResult(info.getDownlaodurl(), false);
                            throw new DownloadException(2,
                                    byteCount, "download error : reponseCode error!");
                        } else {
                            long end = System.currentTimeMillis();
                            downloadStats.addEntry(new StatRecord(end - start1, "connectOK", info.getDownlaodurl()));
                            downloadStats.recordHostResult(info.getDownlaodurl(), true);

                            // A true result is only logged to the stats; the download continues.
                            if (DownloadFileUtils.isValidDownloadResponse(con, info.getDownlaodurl())) {
                                downloadStats.addEntry(new StatRecord(0, "CDN_bug!", info.getDownlaodurl()));

                            }

                            // 计算文件的总长度
                            fileTotalLength = DownloadFileUtils.parseTotalLength(con);
                            if (fileTotalLength <= 0) {
                                downloadStats.addEntry(new StatRecord(0, "size=0", info.getDownlaodurl()));

                            }

                            // On a fresh start the server's length must match the stored file
                            // size, unless the URL is a backup or the signature type is 4. A
                            // mismatch is raised with the internal status 701, which forces a URL
                            // switch. A missing length falls back to the stored size.
                            if (fileStart <= 0) {
                                //从头开始下载的情况下！
                                if (fileTotalLength <= 0) {
                                    //获取不到header
                                    fileTotalLength = info.getFileSize();
                                } else if (fileTotalLength != info.getFileSize()
                                        && !(info.getDownlaodurl().startsWith("http://backup1.example/apk"))
                                        && !(info.getDownlaodurl().startsWith("http://backup2.example/apk"))
                                        && !(info.getDownlaodurl().startsWith(ipBackupApkPath()))
                                        && info.signatureType != 4) {
                                    throw new DownloadException(2,
                                            701, "download error : fileTotalLength != info.getFileSize()!"
                                            + "   fileTotalLength = " + fileTotalLength
                                            + " info.getFileSize() = " + info.getFileSize());
                                }
                                // Records the length this download is based on; later resumes must
                                // see the same value.
                                info.reqHeadLen = fileTotalLength;
                            } else {
                                //已经保存了之前下载的有效文件
                                //支持断点续传，下载之前的文件过大前面已经check过，可以续传的文件肯定会比第一次传过来的大小小
                                if (fileTotalLength <= 0) {
                                    // A resumed request with no length reported keeps the one
                                    // recorded earlier.
                                    fileTotalLength = info.reqHeadLen;
                                }
                            }
                            // For example, a resume where reqHeadLen is 10,000 but the server now
                            // reports 9,000 raises code 4, which makes the next attempt restart
                            // from byte 0.
                            if ((fileTotalLength <= 0) || fileTotalLength != info.reqHeadLen) {
                                throw new DownloadException(4,
                                        "download error : cannot resume download"
                                                + " alllength:" + fileTotalLength
                                                + " info.reqHeadLen:" + info.reqHeadLen
                                                + " startPos:" + fileStart);
                            }
                        }

                        is = con.getInputStream();
                        // Buffer size depends on the network type; on OutOfMemoryError a 1024-byte
                        // buffer is used instead.
                        intervalSize = ConnectionChangedReceiver.getApkDownloadBufferSize(DaemonApplication.mContext);
                        try {
                            buf = new byte[intervalSize];
                        } catch (java.lang.OutOfMemoryError e) {
                            buf = new byte[1024];
                        }

                        // Reads accumulate in buf at bufoffset and are written out in batches
                        // instead of on every read.
                        boolean firstRead = true;
                        int bufoffset = 0;
                        long updatePreTime = System.currentTimeMillis();
                        while ((readlen = is
                                .read(buf, bufoffset, buf.length - bufoffset)) != -1) {
                            //每次检测是否被用户取消
                            if (cancelled.get() || paused) {
                                break;
                            }

                            //检测返回内容是否是 HTML 格式
                            //去掉前0-200Byte 可能出现的部分空格\n\r等无用文本，然后再对比服务器相应文件头
                            if (firstRead) {
                                firstRead = false;
                                byte[] header = new byte[200];
                                System.arraycopy(buf, 0, header, 0, header.length);
                                String headers = new String(header, "UTF-8").trim();
                                String temps = headers.toLowerCase();
                                // The first chunk's leading 200 bytes are trimmed and checked for
                                // an HTML or XML page, which would otherwise be saved as the APK.
                                // This raises code 1.
                                if (temps.startsWith("<html>") || temps.startsWith("<head>") || temps.startsWith("<?xml") || headers.contains("<!DOCTYPE")) {
                                    throw new DownloadException(1,
                                            "download error : download content is not apk---" + headers.substring(0, 100));
                                }
                                downloadStats.setFirstTime(System.currentTimeMillis() - startTime);
                            }

                            // Any received data clears both counters to -1. A run of plain
                            // failures after that needs four in a row before the URL is switched:
                            // failCount goes -1, 0, 1, 2, 3.
                            failCount = -1;
                            //读取到数据的情况下，重试连接置位！
                            retryCount = -1;

                            // Computed before progressdata is increased, so readlen is included
                            // here explicitly. Example: total 2,000,000, stored 1,000,000, read
                            // 4,096 gives 50.2, stored as 50. Going over 100 is raised as code 4,
                            // forcing a restart from zero.
                            double changeFormatStr = ((double) readlen + progressdata) / fileTotalLength * 100;
                            if (changeFormatStr > 100) {

                                throw new DownloadException(4,
                                        "download error : progress > 100   progressdata = " + progressdata
                                                + " readLen = " + readlen + " fileTotalLength = " + fileTotalLength);
                            }
                            progress = (int) changeFormatStr;
                            progressdata += readlen;
                            downloadedBytes += readlen;
                            info.setStartPos(progressdata);
                            info.setProgress(progress);
                            info.setDownloadstate(0);
                            long nowTime = System.currentTimeMillis();

                            // The record is stored and listeners are told at most about every 750
                            // ms, and once more on reaching 100 so the final state is saved.
                            if (nowTime - updatePreTime > 750 || progress == 100) { //下载完成的时候，需要刷新一次
                                updatePreTime = System.currentTimeMillis();
                                DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", info,
                                        SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                                if (!cancelled.get()) {
                                    speedText = formatSpeed(progressdata, info.getFileSize());
                                    // Reads the volatile listener once, so the null check and the
                                    // call see the same object.
                                    DownloadListener listener = progressListener;
                                    if (listener != null) {
                                        try {
                                            listener.onProgress(info.getAppid(),
                                                    0, progress);
                                        } catch (RemoteException e) {
                                            // ignore error
                                        }
                                    }
                                    // 更新 速度
                                    DownloadInfo info2 = downloadInfo.copy();
                                    DownloadServiceImpl.getInstance().showProgressNotification(info2, speedText);
                                }
                            }


                            //减少写操作的次数
                            bufoffset += readlen;
                            // Written once more than half the buffer is filled, or at 100. For
                            // example, with 8192 bytes this happens above 4096 bytes. After cancel
                            // nothing more is written, though the offset is still reset. Each
                            // write is followed by a 10 ms sleep.
                            if (bufoffset > intervalSize / 2 || progress == 100) {
                                //只有在引擎没有被取消的时候写文件
                                if (!cancelled.get()) {
                                    fos.write(buf, 0, bufoffset);
                                }
                                bufoffset = 0;
                                Thread.sleep(10);
                            }
                        }
                        // Writes what is left in the buffer when the stream ends, so no bytes are
                        // lost between batches.
                        if (bufoffset > 0 && !cancelled.get()) {
                            fos.write(buf, 0, bufoffset);
                        }
                        closeStreams(is, con, null);
                        is = null;
                        con = null;
                        // Going back to the top rechecks the total. If bytes are still missing, a
                        // new request resumes from progressdata.
                        if (progressdata != 0) {
                            continue; //检查if progressdata == fileTotalLength条件并相应
                        } else {
                            // A response that carried no bytes at all is a failure unless the task
                            // was cancelled; on cancel the loop top exits.
                            if (!cancelled.get()) {
                                throw new DownloadException(1,
                                        "download error : downlad content is null");

                            }
                        }
                        continue;
                    }
                }
            }

            // 记录本次下载的平均速度
            int speed = 0;
            // Average in KB/s using integer math. For example, 5,242,880 bytes in 2,000 ms gives
            // 5120 * 1000 / 2000 = 2560.
            long elapsed = System.currentTimeMillis() - beg;
            if (elapsed > 0) {
                speed = (int) (downloadedBytes / 1024 * 1000 / elapsed);
            }
            downloadStats.setAverageSpeed(speed);
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception leaves as DownloadException. IOExceptions become code 3 when storage
            // is short and code 1 otherwise. Anything else, including an interrupted sleep,
            // becomes code 1.
            if (e instanceof DownloadException) {
                throw e;
            } else if (e instanceof IOException) {
                if (!DownloadFileUtils.hasEnoughSpace(info, readlen, downloadStats)) {
                    throw new DownloadException(3,
                            "download error : sdcard size not enough. type="
                                    + info.getApkPathMode());
                }
                throw new DownloadException(1, e.toString());
            } else {
                throw new DownloadException(1, e.toString());
            }
        } finally {

            // Resetting the speed state makes the next download's formatSpeed start a fresh
            // window. The streams are closed here whether the download succeeded or failed.
            lastSpeedTime = -1;
            speedText = "0K/s";
            alTime = null;
            closeStreams(is, con, fos);
        }
    }

    /**
     * Closes in order: input, file output, then the connection. An error stops the remaining
     * closes and is only printed.
     */
    private void closeStreams(InputStream is, HttpURLConnection con, FileOutputStream fos) {
        try {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (con != null) {
                con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the downloaded byte count into a display speed, averaged over the last TIME_NUM
     * samples. The first call after a reset only records a starting point and returns "0K/s". For
     * example, 512,000 bytes in 1,000 ms is 500 KB/s, shown as "500K/s". An average of 2,500 shows
     * as "2.50M/s", and below 1 shows as "<1K/s".
     */
    private String formatSpeed(double progressdata, double fileTotalLength) {
        String displayStr = "0K/s";
        // Clamped to the expected size and kept above zero, so the byte differences stay within
        // range.
        if (progressdata >= fileTotalLength) {
            progressdata = fileTotalLength;
        }
        if (progressdata <= 0) {
            progressdata = 0.1;
        }
        long now2 = 0;
        //第一次进入 初始化
        if (lastSpeedTime == -1) {
            alTime = new ArrayList<Double>();
            lastSpeedTime = System.currentTimeMillis();
            lastSpeedBytes = progressdata;
            //之后进入 处理数组
        } else {
            now2 = System.currentTimeMillis();
            // A sample is taken only when the byte count has not gone backwards and time has
            // advanced, which avoids dividing by zero. Otherwise the previous average is shown
            // again.
            if ((progressdata >= lastSpeedBytes) && (now2 > lastSpeedTime)) {
                double xx = ((progressdata - lastSpeedBytes) / 1024.0) / ((now2 - lastSpeedTime) / 1000.0);
                // When the window is full the oldest sample is dropped, so at most TIME_NUM values
                // are averaged.
                if (alTime != null && alTime.size() >= TIME_NUM) {
                    alTime.remove(0);
                }
                if (alTime != null) {
                    alTime.add(xx);
                }

                lastSpeedBytes = progressdata;
                lastSpeedTime = now2;
            }
            if (alTime != null && alTime.size() > 0) {
                double sumTime = 0;
                for (Double tm : alTime) {
                    sumTime += tm;
                }
                displayStr = "";
                double aveSpeed = sumTime / alTime.size();
                if (aveSpeed < 1) {
                    displayStr = "<1K/s";
                } else if (aveSpeed > 1000) {
                    displayStr = df.format(aveSpeed / 1000.0) + "M/s";
                } else {
                    displayStr = (int) (aveSpeed) + "K/s";
                }
            }
        }

        return displayStr;
    }

    /**
     * 根据重试的次数（次数递增）返回延迟时间。
     */
    private static int getRetryDelay(int retrycount) {
        // execute calls this with retryCount 0, 1 or 2, so the first retry waits 1000 ms and later
        // ones 2000 ms. A -1 skips the call entirely.
        switch (retrycount) {
            case 1: {
                return 2000;
            }

            case 2: {
                return 2000;
            }

            case 3: {
                return 2000;
            }

            default: {
                return 1000;
            }
        }
    }

    /**
     * The second backup APK path: a fixed IP unless the setting "sjk.apkbackup.host" names another
     * host (e.g. this machine).
     */
    private static String ipBackupApkPath() {
        return System.getProperty("sjk.apkbackup.host", "http://203.0.113.45/") + "apk";
    }

    private String buildApkFilePath(DownloadInfo info, String filepath) {
        StringBuilder sb = new StringBuilder();
        // Layout is prefix/market/(market id mod 500)/package.versionCode.versionName.apk. For
        // example, market id 1234 becomes folder 234, and package com.a.b with versionCode 7 and
        // versionName 1.2 gives "com.a.b.7.1.2.apk".
        sb.append(filepath).append("/").append(info.marketName).append("/")
                .append(info.getmMarketAppId() % 500).append("/")
                .append(info.getPkname()).append(".").append(info.versionCode).append(".")
                .append(info.versionName).append(".apk");
        return sb.toString();
    }
}
