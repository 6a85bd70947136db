/*
 * Static helpers that take a downloaded APK to installation, uninstall packages and launch apps.
 * installDownloaded is the main path: it checks that the file exists and compares its package name
 * and version code with the download record. It then either queues a root install through
 * InstallQueue or falls back to startInstall. startInstall stores the path and package name in two
 * static fields and may show an auto-install confirm screen, so installPendingApk can run later
 * from that screen. Most steps record a code on the package's InstallReporter when one exists.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.AccessibilityService.AutoInstallConfirmActivity;
import com.drarivik.AccessibilityService.MarketAccessibilityService;
import com.drarivik.AccessibilityService.config.AutoInstallState;
import com.drarivik.AccessibilityService.config.AccessibilityHelper;
import com.drarivik.AccessibilityService.state.StateCache;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUninstallManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.InstallQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.SelfAppEventEngine;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.TimedEntry;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.RootGrantHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.root.core.FeatureSwitch;
import com.drarivik.root.core.RootChecker;
import com.drarivik.stat.DeviceInfo;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;

import java.io.File;
import java.io.IOException;

public class AppInstallHelper {

    /**
     * Written by startInstall and read by installPendingApk; a second startInstall before the
     * first install runs replaces the pending pair.
     */
    private static String pendingApkPath;
    private static String pendingPkgName;

    /**
     * 根据文件路径创建安装的Intent
     * 
     * @param path
     */
    public static Intent createInstallIntent(String path) {
        if (path == null) {
            return null;
        }

        Intent intent;

        // A plain path without a scheme becomes a 'file://' Uri
        intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = Uri.parse(path);
        if (fileUri.getScheme() == null) {
            fileUri = Uri.fromFile(new File(path));
        }
        // The package-archive MIME type makes ACTION_VIEW resolve to an installer; NEW_TASK lets a
        // non-Activity context start the intent.
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    /**
     * Records a TimedEntry event before an install. Type 0 carries a version code when the package
     * is listed by AppUpgradeManager2 or already installed; type 1 with version 0 marks a new
     * install. The reporter gets code "1", "3" or "2" for those three cases, and a null or empty
     * name does nothing.
     */
    public static void dispatchInstall(String pkgName) {
        if (null == pkgName || pkgName.length() <= 0) {
            return;
        }
        
        InstallReporter installReporter = ReportManager.getInstance().getReporter(pkgName);

        // The upgrade manager's listing is checked first, so a listed app takes its version code
        // from AppInfo, not from the package manager.
        AppInfo appInfo = AppUpgradeManager2.getInstance().getApp(
                pkgName);

        if (null != appInfo) {
            SelfAppEventEngine.getInstance()
                    .addEvent(
                            new TimedEntry(0,
                                    pkgName, appInfo.getVersioncode()));
            
            if (installReporter != null) {
                installReporter.record("m", "1", "upgrade");
            }
        } else {
            PackageInfo pkgInfo = getInstalledPackageInfo(pkgName);
            if (null != pkgInfo) {
                SelfAppEventEngine.getInstance()
                        .addEvent(
                                new TimedEntry(
                                        0,
                                        pkgName, pkgInfo.versionCode));
                
                if (installReporter != null) {
                    installReporter.record("m", "3", pkgName,
                            String.valueOf(pkgInfo.versionCode),
                            "installToUpgrade");
                }
            } else {
                SelfAppEventEngine.getInstance().addEvent(
                        new TimedEntry(1, pkgName, 0L));
                
                if (installReporter != null) {
                    installReporter.record("m", "2", "newInstall");
                }
            }
        }
    }
    
    /**
     * 同步无障碍服务状态并上报
     */
    private static void syncAccessibilityState() {
        // Runs only when emergent auto-install is on and the device brand is allowed. It stores
        // D=2 and E=21 or 22, depending on whether the accessibility service is on, plus the APK
        // source, then reports the click.
        if (AutoInstallState.getInstance().isAutoInstallOfEmergent()
                && AutoInstallState.getInstance().isAllowPhoneBrand(DeviceInfo.getBrand())) {
            StateCache.getInstance().setIntValueD(2);
            boolean isOpen = MarketAccessibilityService.isAccessibilitySettingsOn(DaemonApplication.mContext);
            StateCache.getInstance().setIntValueE((isOpen ? 21 : 22));
            StateCache.getInstance().setShortValue((short) MarketAccessibilityService.getApkFileFrom());
            KInfocHelper.reportAutoInstallClick();
        }
    }

    /**
     * 显示确认框
     */
    private static boolean showAutoInstallConfirmDlg() {
        // Returns true only if the confirm screen says it was shown; each failed check logs and
        // leaves false, which makes startInstall install at once.
        boolean isDlgShown = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.e("CAppTask","Build.VERSION.SDK_INT < 16");
        } else if (!MarketAccessibilityService.isCanShowAutoInstallConfirmDlg(DaemonApplication.mContext)) {
            Logger.e("CAppTask","isCanShowAutoInstallConfirmDlg");
        } else {
            if (AutoInstallState.getInstance().isAutoInstallOfEmergent()
                    && AutoInstallState.getInstance().isAllowPhoneBrand(DeviceInfo.getBrand())) {
                StateCache.getInstance().setIntValueD(1);
                StateCache.getInstance().setIntValueE(10);
                StateCache.getInstance().setShortValue((short) MarketAccessibilityService.getApkFileFrom());
                KInfocHelper.reportAutoInstallClick();
                // Reads the pending fields, so startInstall must set them before calling this
                // method.
                isDlgShown = AutoInstallConfirmActivity.showAutoInstallConfirm(DaemonApplication.mContext, pendingApkPath, pendingPkgName);
            }else {
                Logger.e("CAppTask","isAutoInstallOfEmergent or isAllowPhoneBrand");
            }
        }
        return isDlgShown;
    }
    
    /**
     * 保存待安装的APK信息，显示确认框，根据确认结果来处理安装控制
     * @param apkPath
     * @param pkgName
     * @return
     */
    public static boolean startInstall(String apkPath, String pkgName) {
        // Both values are required; nothing is stored when either is null.
        if (apkPath == null || pkgName == null) {
            return false;
        }

        pendingApkPath = apkPath;
        pendingPkgName = pkgName;
        
        // When the screen is shown, installation waits for it to call installPendingApk, and true
        // is returned right away.
        boolean confirmDlgShown = showAutoInstallConfirmDlg();
        if(!confirmDlgShown){//未显示出确认框
            return installPendingApk();
        }
        return true;
    }
    
    /**
     * 安装待安装的APK，如果显示过确认框，则同步到无障碍服务
     */
    public static boolean installPendingApk() {
        // If either field is unset and a context exists, both are reloaded from values
        // AccessibilityHelper keeps, so this can run without a startInstall in this process.
        if((pendingApkPath == null || pendingPkgName == null) && DaemonApplication.mContext != null) {
            pendingApkPath = AccessibilityHelper.getDownloadPath(DaemonApplication.mContext);
            pendingPkgName = AccessibilityHelper.getApkName(DaemonApplication.mContext);
        }
        // The state is synced once per shown confirm screen; clearing the flag stops a later
        // install from syncing again.
        if(AutoInstallConfirmActivity.isHaveShow()) {//如果已显示过确认框
            syncAccessibilityState();
            AutoInstallConfirmActivity.setIsHaveShow(false);
        }
        // Permissions on the APK and its folders are loosened before the installer reads it; the
        // chmod results are not checked.
        chmodApkPath(pendingApkPath);
        
        // The install event is recorded before the installer starts.
        dispatchInstall(pendingPkgName);
        
        InstallReporter installReporter = ReportManager.getInstance().getReporter(pendingPkgName);

        if (installReporter != null) {
            installReporter.record("p", "0");
        }

        // A plain path without a scheme becomes a 'file://' Uri
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Same scheme handling as createInstallIntent, with CATEGORY_DEFAULT added for the resolve
        // check.
        Uri fileUri = Uri.parse(pendingApkPath);
        if (fileUri.getScheme() == null) {
            fileUri = Uri.fromFile(new File(pendingApkPath));
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // If no activity handles the intent, the reporter gets "p","2" and false is returned.
            // An exception from startActivity gives "p","1" with its message.
            if(intent.resolveActivity(DaemonApplication
                    .mContext.getPackageManager()) != null){
                DaemonApplication
                    .mContext.startActivity(intent);
            }
            else {
                if (installReporter != null) {
                    installReporter.record("p", "2", "no activity that can display the intent");
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.logException("CAppTask", e);
            if (installReporter != null) {
                installReporter.record("p", "1", e.getMessage());
            }
            return false;
        }
    }

    /**
     * With fromTask1 set, a reporter is created if none exists, and installType is set to 2 (1
     * otherwise). The result is false only for an empty path or a missing file. Every other
     * outcome returns true, including a failed startInstall and a package name conflict, where a
     * notice is posted instead of installing.
     */
    public static boolean installDownloaded(Context context, IInstallInfo installInfo, boolean fromTask1) {
        if (installInfo == null) {
            return false;
        }

        InstallReporter installReporter = ReportManager.getInstance().getReporter(installInfo.getPkgName());
        if(installReporter == null && fromTask1) {
            installReporter = ReportManager.getInstance().createReporter(installInfo.getPkgName(), "", (byte) 2);
        }
        
        if(installReporter != null) {
            if (fromTask1) {// 是自动安装
                installReporter.installType = 2;
            } else {
                installReporter.installType = 1;
            }
        }

        if (TextUtils.isEmpty(installInfo.getDownloadPath())) {
            if (installReporter != null) {
                installReporter.record("e", "0", "installInfo.getDownloadPath() isEmpty");
                KInfocHelper.reportInstallError(installReporter, (short) 1, 0, 0, 0, true);
            }
            return false;
        }

        File file = new File(installInfo.getDownloadPath());

        if (installReporter != null) {
            installReporter.record("e", "1", installInfo.getDownloadPath(), String.valueOf(installInfo.isDiffSigUpgrade()));
        }

        if (file != null && file.exists()) {
            // 检查APK的包名和版本是否与下载记录一致
            DownloadInfo dbTaskInfo = (DownloadInfo) DbInvokeManager.getInstance()
                .runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", installInfo.getAppId(),
                    SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            if (dbTaskInfo != null) {
                ApkInfoReader fileUtils = new ApkInfoReader();
                // The reader's name is compared with the recorded package name, and its status
                // with the recorded version code.
                TaggedValue tagVal = fileUtils.read(file.getAbsolutePath());
                if (tagVal != null) {
                    // A blank name from the APK is not a mismatch. On a real mismatch the error is
                    // 11 for signature type 4 (else 9), a notice is posted, and the method returns
                    // without installing.
                    if (!StringUtil.isBlank(tagVal.name) && !tagVal.name.equals(dbTaskInfo.getPkname())) {
                        if (installReporter != null) {
                            installReporter.record("e", "11", "pk1:" + dbTaskInfo.getPkname() + "_vc1:"
                                    + dbTaskInfo.getVersionCode() + " pk2:" + tagVal.name
                                    + "_vc2:" + tagVal.status);
                            if (dbTaskInfo.getSignatureType() == 4) {
                                KInfocHelper.reportInstallError(installReporter, (short) 11, 0, 0, 0, true);
                            } else {
                                KInfocHelper.reportInstallError(installReporter, (short) 9, 0, 0, 0, true);
                            }
                        }
                        // 显示提示信息对话框
                        UiInstance.getInstance().post(new ConflictNoticeTask(dbTaskInfo));
                        return true;
                    }
                    // A version code mismatch is only reported, as 12 or 10, and installation
                    // continues.
                    if (tagVal.status != dbTaskInfo.getVersionCode()) {
                        if (installReporter != null) {
                            installReporter.record("e", "12", "vc1:" + dbTaskInfo.getVersionCode() + " vc2:"
                                    + tagVal.status);
                            if (dbTaskInfo.getSignatureType() == 4) {
                                KInfocHelper.reportInstallError(installReporter, (short) 12, 0, 0, 0, false);
                            } else {
                                KInfocHelper.reportInstallError(installReporter, (short) 10, 0, 0, 0, false);
                            }
                        }
                    }
                } else {
                    // Code 13 means the APK could not be read; installation still continues.
                    if (installReporter != null) {
                        installReporter.record("e", "13");
                    }
                }
            }

            boolean isGetRoot = AppConfig.isGetRoot();
            boolean success;
            // Root install needs root enabled in AppConfig, a nonzero app id and a context. Below
            // Lollipop without root access, root is requested and InstallCallback carries on the
            // install later. Otherwise progress is broadcast, a different-signature upgrade first
            // uninstalls the old package silently, and the install is queued.
            if (isGetRoot && installInfo.getAppId() != 0 && context != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                        && !RootChecker.hasRootAccess()) {
                    if (installReporter != null) {
                        installReporter.record("e", "4");
                    }
                    // No root access explicitly.
                    RootChecker.getInstance().requestRoot(
                            new InstallCallback(context, installInfo, fromTask1));
                } else {
                    if (installReporter != null) {
                        installReporter.record("e", "5");
                    }
                    // get root access already
                    DownloadManager.broadcastProgressById(installInfo.getAppId(),
                        8, 100);

                    if (installInfo.isDiffSigUpgrade()) {
                        boolean silogo = silentUninstall(installInfo.getPkgName());
                        if (installReporter != null) {
                            installReporter.record("e", "14", String.valueOf(silogo));
                        }
                    }

                    AppUpgradeFragment.sSelectedIds.add(installInfo.getAppId());

                    if (installReporter != null) {
                        installReporter.record("e", "6");
                        installReporter.setSystemInstall(false);
                    }
                    InstallQueue instance = InstallQueue.getInstance();
                    instance.install(installInfo);
                    if (installReporter != null) {
                        installReporter.record("e", "7");
                    }
                }
                // True here means only that the install was requested or queued, not that it
                // finished.
                success = true;
            } else {
                // installInfo processed by OS for installing
                success = startInstall(installInfo.getDownloadPath(), installInfo.getPkgName());

                // 启动卸载弹出框
                if (installInfo.isDiffSigUpgrade() && context != null) {
                    // For a different-signature upgrade, the uninstall screen is started after the
                    // install request, so both can appear.
                    boolean upgrade = openUninstallDialog(context, installInfo.getPkgName());
                    if (installReporter != null) {
                        installReporter.record("e", "2", String.valueOf(upgrade));
                    }
                }

                if (installReporter != null) {
                    installReporter.setSystemInstall(true);
                    installReporter.record("e", "3", String.valueOf(isGetRoot),
                            String.valueOf(installInfo.getAppId()), String.valueOf(success));

                    // Only a failed startInstall reports error 2; a shown confirm screen counts as
                    // success.
                    if (!success) {
                        KInfocHelper.reportInstallError(installReporter,
                                (short) 2, 0, 0, 0, true);
                    }
                }
            }
            return true;
        } else {
            // 显示toast
            UiInstance.getInstance().post(new ToastTask(context));
            if (installReporter != null) {
                installReporter.record("e", "8", Environment.getExternalStorageState(),
                    file == null ? "file=null" : "file!=null");
                if (file != null && file.getParentFile() != null) {
                    File parent = file.getParentFile();
                    if (parent.exists()) {
                        installReporter.record("e", "9", "parentExist",
                            parent.canRead() ? "canRead" : "notRead",
                            parent.canWrite() ? "canWrite" : "notWrite");
                    } else {
                        installReporter.record("e", "10", "parentNotExist");
                    }
                }
                KInfocHelper.reportInstallError(installReporter,
                        (short) 3, 0, 0, 0, true);
            }
            return false;
        }
    }

    /**
     * on user uninstall button.
     * 
     * @param context
     * @param appInfo
     * @param btnUninstall
     */
    public static void uninstallApp(Context context, AppInfo appInfo, Button btnUninstall) {
        // Returns quietly on missing input. The auto-uninstalling flag is reset and set true only
        // on the two root paths that hand the app to AppUninstallManager. On Lollipop and later,
        // root access is not checked before that hand-off. Below Lollipop without access,
        // RootGrantHandler is given the root request.
        if (appInfo == null || context == null || appInfo.getPkname() == null) {
            return;
        }

        appInfo.setIsAtuoUninstalling(false);

        boolean isGetRoot = AppConfig.isGetRoot();

        if (isGetRoot) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appInfo.setIsAtuoUninstalling(true);
                AppUninstallManager.pollItem().handleItem(appInfo, context);
            } else if (!RootChecker.hasRootAccess()) {
                RootChecker.getInstance().requestRoot(new RootGrantHandler(context, appInfo, btnUninstall));
            } else {
                appInfo.setIsAtuoUninstalling(true);
                AppUninstallManager.pollItem().handleItem(appInfo, context);
            }
        } else {
            openUninstallDialog(context, appInfo.getPkname());
        }
    }

    /**
     * Pop dialog to uninstall package.
     * 
     * @param context
     * @param pkgName
     */
    public static void uninstallPackage(Context context, String pkgName) {
        openUninstallDialog(context, pkgName);
    }

    public static boolean launchApp(String packageName, Context paramContext) {
        // A missing launch intent shows a toast yet still returns true; false comes only from an
        // exception while starting.
        Intent localIntent2 = paramContext.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (localIntent2 == null) {
            BasicActivity.showToast(paramContext.getString(StringRes.launchIntentMissing), Toast.LENGTH_SHORT);
            return true;
        }
        try {
            ComponentName localComponentName = localIntent2.getComponent();
            // Only the component is kept; a fresh MAIN/LAUNCHER intent with these flags is built
            // around it.
            Intent localIntent1 = new Intent();
            localIntent1.setComponent(localComponentName);
            localIntent1.setAction("android.intent.action.MAIN");
            localIntent1.addCategory("android.intent.category.LAUNCHER");
            localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            paramContext.startActivity(localIntent1);
            return true;
        } catch (Exception localException) {
            BasicActivity.showToast(paramContext.getString(StringRes.launchFailed), Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * Records event type 2, then opens the system uninstall screen. True means only that the
     * screen was started, not that the package was removed.
     */
    private static boolean openUninstallDialog(Context context, String pkgName) {
        boolean uninstallSuccess = false;
        if (pkgName != null && pkgName.length() > 0) {
            SelfAppEventEngine.getInstance().addEvent(
                    new TimedEntry(2, pkgName, 0L));

            Uri uri = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                uninstallSuccess = true;
            } catch (Exception e) {
                Logger.logException("CAppTask", e);
            }
        }
        return uninstallSuccess;
    }

    public static boolean silentUninstall(String pkgName) {
        if (pkgName != null && pkgName.length() > 0) {
            SelfAppEventEngine.getInstance().addEvent(
                    new TimedEntry(2, pkgName, 0L));

            // The command goes through RootChecker.execCommand, and only a result of 1 counts as
            // success; the event is recorded even when it fails.
            int res = RootChecker.execCommand("pm uninstall " + shellQuote(pkgName) + "\n");
            if (res == 1) {
                return true;
            }
        }
        return false;
    }

    private static String shellQuote(String arg) {
        // Wraps in single quotes and turns each embedded quote into '\'' (close, escaped quote,
        // reopen); for example, a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 静默安装
     * 
     * @param filePath
     * @param installObserver
     * @param installPackageName
     * @return
     */
    public static boolean installSilently(String filePath, IPackageInstallObserver installObserver,
            String installPackageName) {
        if (filePath == null) {
            return false;
        }
        // The file and its folders are made readable before FeatureSwitch installs the package.
        chmodApkPath(filePath);
        return FeatureSwitch.getInstance().installPackage(filePath, installObserver, installPackageName);
    }

    /**
     * 包应用检测
     */
    public static boolean isPackageInstalled(String packageName) {
        // Flag 0 requests no extra info; only NameNotFoundException means not installed, and other
        // exceptions reach the caller.
        try {
            DaemonApplication
                    .mContext.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public static PackageInfo getInstalledPackageInfo(String packageName) {
        // Returns null for a null name, a null context, or any exception from the lookup.
        PackageInfo pi = null;
        if(null != packageName && null != DaemonApplication.mContext){
            try{
                pi = DaemonApplication.mContext.getPackageManager()
                        .getPackageInfo(packageName, 0);
            }catch (Exception ex) {
                
            }
        }
        return pi;
    }

    /**
     * 更改apk的chmod
     * 
     * @param apkPath
     */
    private static void chmodApkPath(String apkPath) {
        // For /a/b/c/d.apk this runs chmod 755 on /a/b, then /a, then /a/b/c, and chmod 644 on the
        // file. A path with too few parent folders throws inside the try, and the remaining
        // commands are skipped.
        try {
            File file = new File(apkPath);
            File path2 = file.getParentFile().getParentFile();
            String command = "chmod 755 " + path2.getAbsolutePath();
            runCommand(command);
            String command2 = "chmod 755 " + path2.getParentFile().getAbsolutePath();
            runCommand(command2);
            String command3 = "chmod 755 " + file.getParentFile().getAbsolutePath();
            runCommand(command3);
            String command4 = "chmod 644 " + file.getAbsolutePath();
            runCommand(command4);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for the process to end and destroys it in finally, even if the wait is interrupted;
     * the exit status is not read.
     */
    private static void runCommand(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        try {
            process.waitFor();
        } finally {
            process.destroy();
        }
    }
}
