/*
 * Install requests run one at a time. install() adds to a FIFO queue and calls installNext(),
 * which starts the head item only when no silent install is in flight. doInstall() tries a silent
 * install with the shared observer and raises busy. If the silent call is refused, it falls back
 * to AppInstallHelper.startInstall and clears busy at once. The observer handles the installer's
 * callback for the item held in current: it reports the outcome, broadcasts progress and shows
 * messages, then clears busy and calls installNext() to start the next item. The singleton's
 * queue, current and busy are shared across these paths, and install() and installNext()
 * synchronize on the instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.content.pm.IPackageInstallObserver;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallPrompt;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.ListenerHub;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;
import com.drarivik.stat.report.StatRecord;

import java.io.File;
import java.util.LinkedList;

public class InstallQueue {
    private static volatile InstallQueue instance;

    /**
     * Pending installs in arrival order: enqueue adds at the tail and dequeue takes from the head.
     */
    protected LinkedList<IInstallInfo> queue = new LinkedList<IInstallInfo>();

    /**
     * Null entries are dropped here, so a null from dequeue means the queue is empty.
     */
    private void enqueue(IInstallInfo iInstallInfo) {
        if(iInstallInfo != null) {
            queue.add(iInstallInfo);
        }
    };

    /**
     * Removes and returns the head, or returns null when the queue is empty.
     */
    private IInstallInfo dequeue() {
        IInstallInfo iInstallInfo = null;
        if(queue.size() > 0) {
            iInstallInfo = queue.get(0);
            queue.remove(0);
        }
        return iInstallInfo;
    };

    /**
     * Queues the entry and tries to start it at once. If an install is already in flight, the
     * entry waits until the observer calls installNext. A null entry is dropped, but installNext
     * still runs.
     */
    public synchronized void install(IInstallInfo iInstallInfo) {
        enqueue(iInstallInfo);
        installNext();
    }

    private InstallQueue() {

    }

    /**
     * Lazy singleton with double-checked locking; the volatile field keeps another thread from
     * seeing a partly built instance.
     */
    public static InstallQueue getInstance() {
        if(instance == null) {
            synchronized (InstallQueue.class) {
                if(instance == null) {
                    instance = new InstallQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the result of each silent install started by doInstall and acts on the item held in
     * current.
     */
    private final IPackageInstallObserver observer = new IPackageInstallObserver.Stub() {
        @Override
        public void packageInstalled(final String pkgName, final int resultCode) {
            Logger.log("AppInstallManager", pkgName);
            Logger.log("AppInstallManager", resultCode + "");
            // With no current item there is nothing to report, but busy is still cleared so the
            // queue keeps moving.
            if(current == null) {
                    busy = false;
                    installNext();
                return;
            }
            // The reporter lookup falls back to the queued package name when the callback gives
            // null, but the reports below still pass the callback's value.
            String packageName = pkgName;
            if(packageName == null) {
                packageName = current.getPkgName();
            }
            InstallReporter helper = ReportManager.getInstance().getReporter(packageName);
            if (helper != null) {
                helper.report("j", "1", String.valueOf(resultCode), pkgName);
                if (pkgName == null) {
                    helper.report("j", "3", "packageName=null");
                }
            }
            final File apkFile = new File(current.getDownloadPath());
            // The app is dropped from the upgrade screen's selection whatever the outcome.
            AppUpgradeFragment.sSelectedIds.remove(current.getAppId());
            // Only code 1 with a non-null package name takes this branch; code 1 with a null name
            // goes down the failure path.
            if (1 == resultCode && pkgName != null) {
                // 静默安装成功通知
                ListenerHub.getInstance().dispatchEvent(pkgName);
                DownloadManager.broadcastProgressById(current.getAppId(), 3, 0);
            } else {
                // For code 0 the APK is handed to AppInstallHelper.startInstall as a fallback and
                // reported with category 8.
                if (resultCode == 0) {
                    AppInstallHelper.startInstall(current.getDownloadPath(), current.getPkgName());
                    DownloadManager.broadcastProgressById(current.getAppId(), 2, 100);
                    if (helper != null) {
                        KInfocHelper.reportInstallError(helper, (short) 8, Math.abs(resultCode), 0, 0, true);
                    }
                } else {
                    // Other codes split on whether the APK is still on disk. Code -4 shows
                    // installNoSpace. Any other code shows installFailed if an install prompt is
                    // already up, and otherwise opens the prompt for this item. A missing file
                    // shows apkFileMissing.
                    if (apkFile != null && apkFile.exists()) {
                        if (-4 == resultCode) {
                            if (helper != null) {
                                KInfocHelper.reportInstallError(helper, (short) 4, Math.abs(resultCode), 0, 0, true);
                            }
                            showMessage(StringRes.installNoSpace);
                        } else {
                            if (helper != null) {
                                KInfocHelper.reportInstallError(helper, (short) 5, Math.abs(resultCode), 0, 0, true);
                            }
                            if (InstallPrompt.isDialogShowing()) {
                                showMessage(StringRes.installFailed);
                            } else {
                                InstallPrompt.showInstallPrompt(current, resultCode);
                            }
                        }
                    } else {
                        showMessage(StringRes.apkFileMissing);
                        if (helper != null) {
                            helper.report("j", "2", current.getDownloadPath());
                            KInfocHelper.reportInstallError(helper, (short) 3, Math.abs(resultCode), 0, 0, true);
                        }
                    }
                }
                // Every path that is not a success broadcasts 2/100 when the APK remains and -2/0
                // when it is gone.
                if (apkFile != null && apkFile.exists()) {
                    // 安装失败通知
                    DownloadManager.broadcastProgressById(current.getAppId(), 2, 100);
                } else {
                    DownloadManager.broadcastProgressById(current.getAppId(), -2, 0);
                }
                // 安装失败要记录错误码
                if (current.getDownloadPath() != null) {
                    // The path is hashed into the record when known and given as 0 otherwise; the
                    // code is stored as an absolute value, so -4 is recorded as 4.
                    KInfocHelper.updateReportAppById(current.getAppId(),
                            9,
                            StatRecord.hashPath(current.getDownloadPath()),
                            Math.abs(resultCode));
                } else {
                    KInfocHelper.updateReportAppById(current.getAppId(),
                            9,
                            0,
                            Math.abs(resultCode));
                }
            }
            // Runs after every outcome, so the next queued item starts after each callback.
            busy = false;
            installNext();
        }
    };

    /**
     * The item being installed, set by installNext and read by the observer; it stays set after
     * the callback until the next dequeue.
     */
    IInstallInfo current = null;
    /**
     * True while a silent install awaits its observer callback; installNext starts nothing while
     * it is set.
     */
    boolean busy = false;

    /**
     * Starts the head item unless an install is in flight; on an empty queue, current becomes
     * null.
     */
    final synchronized void installNext() {
        if(!busy) {
            current = dequeue();
            if(current != null) {
                doInstall(current);
            }
        }
    }

    /**
     * Reports the attempt, then installs only if the APK file exists. A missing file leaves busy
     * false without starting the next item, so the queue resumes on the next install call.
     */
    private void doInstall(IInstallInfo current) {
        if(current != null) {
            File f = new File(current.getDownloadPath());
            InstallReporter helper = ReportManager.getInstance().getReporter(current.getPkgName());

            if(helper != null) {
                helper.report("f", "1", current.getPkgName());
            }
            if(f != null && f.exists()) {
                // Raised before the silent call so that installNext starts nothing else until the
                // observer clears it.
                busy = true;
                boolean flag = AppInstallHelper.installSilently(current.getDownloadPath(), observer, current.getPkgName());
                if(helper != null) {
                    helper.report("f", "3", String.valueOf(flag));
                }
                // If the silent install is refused, the APK goes to startInstall instead. No
                // observer callback is awaited, so busy is cleared here, and the progress and
                // selection updates are done inline.
                if(!flag && this.current != null) {
                    // 使用之前的方式安装
                    flag = AppInstallHelper.startInstall(this.current.getDownloadPath(), this.current.getPkgName());
                    busy = false;
                    DownloadManager.broadcastProgressById(this.current.getAppId(), 2, 100);
                    AppUpgradeFragment.sSelectedIds.remove(this.current.getAppId());
                    if(helper != null) {
                        helper.report("f", "4");
                        if(!flag) {
                            KInfocHelper.reportInstallError(helper, (short) 2, 0, 0, 0, true);
                        }
                    }
                } else {
                    // An accepted silent install is announced through dispatchInstall while its
                    // observer result is still pending.
                    if(this.current != null) {
                        AppInstallHelper.dispatchInstall(this.current.getPkgName());
                    }
                }
            } else {
                if(helper != null) {
                    helper.report("f", "2");
                }
            }
        }
    }

    /**
     * Looks up the string for the resource id inside a Runnable posted through UiInstance, so the
     * toast is not shown on the calling thread.
     */
    private void showMessage(final int messageId) {
        UiInstance.getInstance().post(new Runnable() {
            @Override
            public void run() {
                BasicActivity.showToast(DaemonApplication.mContext.getString(messageId), Toast.LENGTH_SHORT);
            }
        });
    }
}
