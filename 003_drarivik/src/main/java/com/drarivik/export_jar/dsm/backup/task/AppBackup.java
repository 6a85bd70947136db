/*
 * Records metadata about installed user apps as a JSON array of AppBean objects written to the
 * task's backup file, without copying the APKs themselves. getCount uses the same isUserApp
 * filter, so its number matches the total that performBackup reports. performBackup filters the
 * package list in place and publishes the total. It then builds one bean per package while polling
 * for cancellation, and finally serializes the list with fastjson and writes it in one call.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.dsm.backup.bean.AppBean;
import com.drarivik.export_jar.dsm.backup.bean.BackupReporter;
import com.drarivik.export_jar.util2.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppBackup extends BackupTask {
    /**
     * Field initializers run after super(context) returns, so this reads the context field as the
     * superclass constructor left it.
     */
    private PackageManager packageManager = context.getPackageManager();


    public AppBackup( Context context) {
        super( context);
    }

    @Override
    public final String getType() {
        return "apps";
    }

    @Override
    public final int getCount() {
        int totel = 0;
        try {
            // Any exception is logged and the count gathered so far is returned, which is 0 if the
            // query itself throws.
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if (isUserApp(packageInfo)) {
                    totel++;
                }
            }
        } catch (Exception e) {
            AppLog.logException("BackupApps", "获取应用程序总量异常", e);
        }
        return totel;
    }

    private static boolean isUserApp(PackageInfo pInfo) {
        // A null package or applicationInfo yields false, as does either FLAG_SYSTEM or
        // FLAG_UPDATED_SYSTEM_APP being set.
        return (pInfo != null && pInfo.applicationInfo != null && (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                && ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
    }
    private static String getAppLabel(PackageManager packageManager, PackageInfo packageInfo)
    {
        String appName;
        try
        {
            // If loading the label throws, the package name is used as the app name.
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e)
        {
            appName = packageInfo.packageName;
        }
        return appName;
    }

    @Override
    public final void performBackup(BackupReporter reporter) throws IOException {
        reporter.setStatus(BackupReporter.STATUS_INPROGRESS);
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // The index advances only when an entry is kept, because remove shifts later entries down.
        // For [system, user], the first pass removes index 0 and the user app is then checked at
        // index 0.
        for (int i = 0; i < packageInfos.size(); ) {
            if (!isUserApp(packageInfos.get(i))) {
                packageInfos.remove(i);
            } else
                i++;
        }
        revertInfo.setTote(packageInfos.size());
        reporter.setTotal(packageInfos.size());
        List<AppBean> appInfos = new ArrayList<AppBean>(reporter.getTotal());


        for (PackageInfo packageInfo : packageInfos) {
            // Completed is counted before the cancel check. A cancelled run returns without
            // writing any file.
            revertInfo.increaseCompleted();
            if (reporter.isCancel()) {
                reporter.setStatus(BackupReporter.STATUS_CANCEL);
                return;
            }

            try {
                AppBean app = new AppBean();
                app.setAppName(getAppLabel(packageManager, packageInfo));
                app.setApkPath(packageInfo.applicationInfo.sourceDir);
                app.setFileSize(new File(packageInfo.applicationInfo.sourceDir).length());
                app.setPackageName(packageInfo.packageName);
                app.setVersionCode(packageInfo.versionCode);
                app.setVersionName(packageInfo.versionName);
                appInfos.add(app);
                reporter.increaseCurrent();
            } catch (Exception e) {
                // A package whose details fail is logged and left out, so neither the bean list
                // nor the reporter's current count grows for it.
                AppLog.logException("BackupApps", "提取应用程序信息时异常", e);
            }
        }
        reporter.setStatus(BackupReporter.STATUS_WRITING);
        String fileResult = JSON.toJSONString(appInfos);
        org.apache.commons.io.FileUtils.writeStringToFile(getBackupFile(), fileResult);
        // Succeeded counts only the beans collected, which can be fewer than the total set
        // earlier.
        revertInfo.setSucceed(appInfos.size());
        fillReport(reporter);
    }

}
