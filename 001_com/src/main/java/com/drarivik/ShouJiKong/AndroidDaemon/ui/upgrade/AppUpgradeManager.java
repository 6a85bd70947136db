/*
 * Downloads the self-upgrade APK on a worker thread, checks its CRC32 against the value in the
 * shared UpdateInfo, and then starts an install: through the interactive installer in the
 * foreground, or silently through the root service in the background. One shared instance holds
 * the state, and each getInstance call replaces its upgrade info. startDownload starts an
 * UpgradeDownloadThread that runs initNotification, getContent and onDownloadFinished in that
 * order. getContent sets fileCrc in its finally block, and onDownloadFinished reads it, so that
 * order matters. A synchronized cancel flag, set by network changes or by getContent itself, stops
 * the read loop.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Notification;
import android.content.pm.IPackageInstallObserver;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ProxyConnector;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.root.core.RootChecker;
import com.drarivik.stat.KInfocHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.CRC32;

public class AppUpgradeManager implements NetworkChangeListener {

    private static AppUpgradeManager sInstance;

    private Notification notification;

    /**
     * Moves NONE to LOADING when a download starts, and to DOWNED when getContent returns a path;
     * a CRC mismatch or a missing APK sets it back to NONE.
     */
    private DownLoadStatue status = DownLoadStatue.NONE;
    final String TAG = AppUpgradeManager.class.getName();
    public boolean cancelled = false;
    /**
     * CRC32 of the bytes written, set only when the whole declared length was read; otherwise 0,
     * which makes the hex compare in onDownloadFinished fail unless the expected CRC is "0".
     */
    long fileCrc;
    private StatusListener statusListener = null;
    private DownloadListener progressListener = null;
    /**
     * When false, the progress notification is still built but never posted, and updateProgress
     * leaves it alone.
     */
    private boolean showNotification = false;
    private UpdateInfo upgradeInfo;
    private UpgradeDownloadThread downloadThread = null;
    /**
     * True means no toast or interactive install; the APK is installed silently or the user is
     * notified.
     */
    private boolean background = true;
    private int progress = 0;

    private AppUpgradeManager(UpdateInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * The upgrade info passed on the first call builds the instance, and every later call
     * overwrites it, so the last caller's info wins.
     */
    public static AppUpgradeManager getInstance(UpdateInfo upgradeInfo) {
        if (sInstance == null) {
            synchronized (AppUpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new AppUpgradeManager(upgradeInfo);
                }
            }
        }
        sInstance.setUpgradeInfo(upgradeInfo);
        return sInstance;
    }

    /**
     * Streams the URL into the fixed APK file and returns its path, or null on a non-200 response,
     * an error, cancellation or an HTML/XML body. fileCrc is set in the finally block as a side
     * effect.
     */
    private String getContent(String adverStr) {
        Logger.debug(TAG, "getContent () start!");

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        RandomAccessFile randomFile = null;
        CRC32 crc32 = null;
        File apkFile = null;
        int fileLength = 0;
        int currentLentgth = 0;
        boolean htmlFile = true;
        try {
            conn = ProxyConnector.openConnection(new URL(adverStr));
            if (null == conn) {
                return null;
            }
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            if (200 == conn.getResponseCode()) {
                apkFile = createDownloadFile("shoujikong.apk");
                if (null != apkFile) {
                    Logger.info(TAG, "apkfile name:" + apkFile.getAbsolutePath() + " : " + apkFile.getName());
                } else {
                    return null;
                }
                // Stays -1 when the server sends no length; then fileLength never equals
                // currentLentgth, so fileCrc ends up 0.
                fileLength = conn.getContentLength();
                randomFile = new RandomAccessFile(apkFile.getPath(), "rw");
                randomFile.seek(0);
                inputStream = conn.getInputStream();
                byte[] bytes = null;
                // If the preferred buffer cannot be allocated, a 1024-byte buffer is used instead.
                int num = ConnectionChangedReceiver.getDownloadBufferSize(DaemonApplication.mContext);

                try {
                    bytes = new byte[num];
                } catch (OutOfMemoryError e) {
                    bytes = new byte[1024];
                }

                int offset = 0;
                // Clears any cancellation left over from the previous run, whose finally block set
                // the flag to true.
                setCancelled(false);
                crc32 = new CRC32();
                int oldProgress = 0;
                while ((offset = inputStream.read(bytes)) != -1) {
                    // On cancel the partial file is deleted and apkFile is nulled, so the method
                    // returns null.
                    if (isCancelled()) {
                        apkFile.delete();
                        apkFile = null;
                        Logger.info(TAG, "stop download file!");
                        break;
                    }

                    // An HTML or XML page instead of the APK means the download is unusable
                    if (htmlFile) {
                        byte[] headerBytes = new byte[1024];
                        System.arraycopy(bytes, 0, headerBytes, 0, headerBytes.length);
                        String tmpStr = new String(headerBytes, "UTF-8");
                        tmpStr = tmpStr.trim();
                        if (tmpStr.toLowerCase(Locale.ENGLISH).startsWith("<html>")
                                || tmpStr.toLowerCase(Locale.ENGLISH).startsWith("<head>")
                                || tmpStr.toLowerCase(Locale.ENGLISH).startsWith("<?xml")) {
                            apkFile.delete();
                            apkFile = null;
                            break;
                        } else {
                            // Only the first chunk is inspected; once it passes, later chunks skip
                            // the check.
                            htmlFile = false;
                        }
                    }
                    currentLentgth += offset;

                    // Example: 500,000 of 2,000,000 bytes gives 25. The UI is posted to only when
                    // the whole percent rises, not on every chunk.
                    int progress = (int) (((double) currentLentgth / (double) fileLength) * 100);
                    if (oldProgress < progress) {
                        UiInstance.getInstance().post(new Runnable() {
                            public void run() {
                                updateProgress(progress);
                            }
                        });
                        oldProgress = progress;
                    }
                    Logger.debug(TAG, "download data progress:" + progress);
                    randomFile.write(bytes, 0, offset);
                    crc32.update(bytes, 0, offset);
                    // Pauses 300 ms after each chunk, so at most one buffer's worth is read per
                    // 300 ms.
                    Thread.sleep(300);
                }
                // Null here means the loop ended through cancellation or HTML detection.
                return apkFile != null ? apkFile.getPath() : null;
            }
        } catch (final Exception e) {
            Logger.printException(TAG, e);
            Logger.error(TAG, "Exception", e);
        } finally {
            Logger.debug(TAG, "end of getContent");
            try {
                if (null != inputStream)
                    inputStream.close();
                if (null != randomFile)
                    randomFile.close();
                if (null != conn)
                    conn.disconnect();
            } catch (Exception e) {
            }
            // Leaves the flag set once the download ends, so NetworkChangeNotify has no effect
            // until the next download clears it.
            setCancelled(true);
            // Any short read, empty body or failure before the CRC was created gives fileCrc 0.
            if (fileLength != currentLentgth || currentLentgth == 0 || crc32 == null) {
                fileCrc = 0;
            } else {
                fileCrc = crc32.getValue();
            }
        }
        return null;
    }

    /**
     * Deletes any existing file of that name so the new download starts empty; returns null if the
     * directory cannot be made or fileName is null.
     */
    private File createDownloadFile(final String fileName) {
        File dest = null;
        String fileDirPath = CConstant.getDownloadPath(100);
        File fileDir = new File(fileDirPath);
        if (!fileDir.exists()) {
            Logger.info("Log", "fileDir is no exists!");
            if (!fileDir.mkdirs())
                return null;
        }
        if (fileName != null) {
            dest = new File(fileDirPath, fileName);
            dest.delete();
        }
        return dest;
    }

    /**
     * Same directory and file name that createDownloadFile uses, so both install paths find the
     * downloaded APK.
     */
    public static String getApkPath() {
        String dirPath = CConstant.getDownloadPath(100);
        return dirPath + "/shoujikong.apk";
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void setProgressListener(DownloadListener listener) {
        this.progressListener = listener;
    }


    /**
     * Runs on the UI thread through UiInstance.post; the listener gets code 1 with the percent out
     * of 100.
     */
    private void updateProgress(int progress) {
        this.progress = progress;
        if (null != progressListener) {
            progressListener.onUpdate(1, 100, this.progress);
        }

        if (showNotification && null != notification) {
            notification.contentView.setTextViewText(IdRes.progress_text, progress + "%");
            notification.contentView.setProgressBar(IdRes.progress_bar, 100, progress, false);
            notification.contentView.setTextViewText(IdRes.time_text, NotificationUtil.formatTime(System.currentTimeMillis()));
            notification.contentView.setViewVisibility(IdRes.time_text, View.VISIBLE);
            notification.contentView.setViewVisibility(IdRes.content_text, View.GONE);
            // At 100% the progress notification with id 18 is replaced by the self-update
            // notification; below that it is re-posted with the new values.
            if (progress == 100) {
                NotificationUtil.cancelNotification(18);
                NotificationUtil.updateSelfUpdateNotification(upgradeInfo, notification);
            } else {
                NotificationUtil.postNotification(notification, 18);
            }
        }
    }

    /**
     * A non-null result marks DOWNED; a null result leaves the status at LOADING, which takes the
     * failure branch.
     */
    private void onDownloadFinished(String result) {
        if (null != result) {
            this.setStatus(DownLoadStatue.DOWNED);
        }
        if (null != upgradeInfo) {
            // 成功
            if (this.getStatus() == DownLoadStatue.DOWNED) {
                Logger.debug(TAG, "bean CRC " + upgradeInfo.getCrc());
                Logger.debug(TAG, "file CRC " + Long.toHexString(fileCrc));
                // Compares against lowercase hex without leading zeros, e.g. 0x0a1b2c3d becomes
                // "a1b2c3d", and equals is case-sensitive. Success sends listener code 3, and
                // failure code 2.
                if (upgradeInfo.getCrc().equals(Long.toHexString(fileCrc))) {
                    if (null != this.progressListener) {
                        progressListener.onUpdate(3, 100, 100);
                    }
                    if (!background) {
                        BasicActivity.showToast(DaemonApplication.mContext.getString(StringRes.upgrade_download_complete), Toast.LENGTH_LONG);
                        installExistingApk();
                    }
                    Logger.debug(TAG, "mIsBgDownload" + background);
                    Logger.debug(TAG, "UIutil.isFore" + !UiUtil.isTopActivityOwnApp(DaemonApplication.mContext));
                    // 代表后台下载.
                    if (background) {
                        // Silent install runs only while another app's activity is on top.
                        if (!UiUtil.isTopActivityOwnApp(DaemonApplication.mContext))
                            installSilently(upgradeInfo);
                    }
                    // Without a root service no silent install happened, so the self-update
                    // notification is shown instead.
                    if (background && !RootChecker.hasRootService()) {
                        NotificationUtil.updateSelfUpdateNotification(upgradeInfo, notification);
                    }
                } else {
                    NotificationUtil.cancelNotification(18);
                    if (!background)
                        BasicActivity.showToast(DaemonApplication.mContext.getString(StringRes.upgrade_crc_mismatch), Toast.LENGTH_SHORT);
                    this.setStatus(DownLoadStatue.NONE);
                    if (null != this.progressListener) {
                        progressListener.onUpdate(2, 100, 0);
                    }
                }

            } else {
                NotificationUtil.cancelNotification(18);
                if (!background) {
                    BasicActivity.showToast(DaemonApplication.mContext.getResources().getString(
                            StringRes.upgrade_download_failed), Toast.LENGTH_LONG);
                } else {
                    // Reports 4 for a forced upgrade (upForce 1), otherwise 2, then posts the
                    // self-update notification.
                    if (upgradeInfo.getUpForce() == 1) {
                        KInfocHelper.reportNotify(4, "");
                    } else {
                        KInfocHelper.reportNotify(2, "");
                    }
                    NotificationUtil.postNotification(NotificationUtil.buildSelfUpdateNotification(upgradeInfo), 18);
                }
                if (null != progressListener) {
                    progressListener.onUpdate(2, 100, 0);
                }
            }
            Logger.debug(TAG, "AsynTask end");

        }
    }

    /**
     * Cancels any earlier notification with id 18 before building a new one. The notification is
     * built even when it is not shown, so later calls to updateProgress can still use it.
     */
    final void initNotification() {
        NotificationUtil.cancelNotification(18);
        notification = NotificationUtil.buildProgressNotification();
        if (showNotification)
            NotificationUtil.postNotification(notification, 18);
    }

    /**
     * The background flag is stored even when a download is already running and the call does
     * nothing else.
     */
    public void startDownload(String downloadUrl, boolean background) {
        this.background = background;
        if (null == downloadThread || downloadThread.isAlive() != true) {
            setCancelled(false);
            downloadThread = null;
            progress = 0;
            downloadThread = new UpgradeDownloadThread(this, downloadUrl);
            downloadThread.start();
            setStatus(DownLoadStatue.LOADING);
        }
    }

    public DownLoadStatue getStatus() {
        return status;
    }

    /**
     * The listener sees the old and new status before the field changes, so getStatus inside the
     * callback still returns the old value.
     */
    public void setStatus(DownLoadStatue status) {
        if (null != statusListener) {
            statusListener.onStatusChanged(this.status, status);
        }
        this.status = status;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Reports the prompt as 2 for a forced upgrade and 1 otherwise. If the APK is missing, the
     * status is reset to NONE and false is returned.
     */
    public boolean installExistingApk() {
        if (null != upgradeInfo) {
            if (1 == upgradeInfo.getUpForce()) {
                KInfocHelper.reportPop(2, 4);
            } else {
                KInfocHelper.reportPop(1, 4);
            }
            File apkFileDir = new File(getApkPath());
            if (!apkFileDir.exists()) {
                this.setStatus(DownLoadStatue.NONE);
                return false;
            }
            AppInstallHelper.startInstall(apkFileDir.getAbsolutePath(), "com.drarivik.ShouJiKongService");
            return true;
        }
        return false;

    }

    /**
     * Does nothing without a root service. An install result other than 1 falls back to the
     * self-update notification.
     */
    public void installSilently(final UpdateInfo upgradeInfo) {
        Logger.debug(TAG, "startInstallBySilence!!!!");
        if (RootChecker.hasRootService()) {
            Logger.debug(TAG, "has RootService startInstallBySilence!!!!");
            AppInstallHelper.installSilently(getApkPath(), new IPackageInstallObserver.Stub() {
                @Override
                public void packageInstalled(final String packageName, final int returnCode) {
                    Logger.debug(TAG, "packageName:" + (packageName == null ? "" : packageName));
                    Logger.debug(TAG, "returnCode:" + returnCode);
                    // 1 means the package was installed successfully
                    if (returnCode != 1) {
                        NotificationUtil.updateSelfUpdateNotification(upgradeInfo, null);
                    }
                }
            }, "com.drarivik.ShouJiKongService");
        }
    }

    /**
     * Type 4 always cancels, type 3 never does, and any other type cancels only a background
     * download.
     */
    @Override
    public void NetworkChangeNotify(int netWorkType) {
        if (netWorkType == 4) {
            setCancelled(true);
        } else if (netWorkType != 3) {
            if (background) {
                setCancelled(true);
            }
        }
    }


    public void setUpgradeInfo(UpdateInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;

    }

    public int getProgress() {
        return progress;
    }

    public void setBackground(boolean value) {
        this.background = value;
    }

    /**
     * Static nested class that holds its manager explicitly; its three steps run in order on this
     * thread, not on the UI thread.
     */
    private static class UpgradeDownloadThread extends Thread {
        private AppUpgradeManager parent;
        private String downloadUrl;

        public UpgradeDownloadThread(AppUpgradeManager parent, String downloadUrl) {
            this.parent = parent;
            this.downloadUrl = downloadUrl;
        }

        public void run() {
            parent.initNotification();
            String apkfileName = parent.getContent(this.downloadUrl);
            parent.onDownloadFinished(apkfileName);
        }

    }

    /** State of the self-upgrade download: none, loading, downloaded. */
    public enum DownLoadStatue {
        NONE, LOADING, DOWNED
    }
}
