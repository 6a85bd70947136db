/*
 * Static helpers that open the system package installer for a downloaded APK. Before sending a
 * VIEW intent with the APK MIME type, installApk runs shell chmod commands so the file and its
 * parent directories can be read outside this app. If no activity can handle the intent, nothing
 * is started and false is returned.
 */
package com.drarivik.ShouJiKongService.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * the class will operation package installation. It only as a tool. Its methods are
 * static.
 */

public class CAppTask {

    private static final String TAG = "CAppTask";
    
    /**
     * install app with current context.
     */
    public static boolean installApk(Context context, String sAppPath, String sPackageName) {
        boolean success = false;
        // Permission changes run first; their failures are printed and ignored, so the install
        // intent is sent anyway.
        elevatedPrivileges(sAppPath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = Uri.parse(sAppPath);
        // A plain path has no scheme after parsing, so it is turned into a file URI.
        if (fileUri.getScheme() == null) {
            fileUri = Uri.fromFile(new File(sAppPath));
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Checking resolveActivity first avoids ActivityNotFoundException when no installer
            // handles the URI.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                success = true;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return success;
    }

    private static void execAndWait(String command) throws IOException, InterruptedException {
        // The command runs without a shell, so the path must not contain spaces. The process is
        // destroyed after it exits.
        Process process = Runtime.getRuntime().exec(command);
        try {
            process.waitFor();
        } finally {
            process.destroy();
        }
    }

    private static void elevatedPrivileges(String mApkPath) {
        try {
            String chmod1,chmod2,chmod3,chmod4;
            File apk = new File(mApkPath);
            // Takes the APK's grandparent and then its great-grandparent directory. A path with
            // too few levels makes getParentFile return null, and the resulting exception is
            // caught below.
            File packageIdFile = apk.getParentFile().getParentFile();
            chmod1 = "chmod 755 " + packageIdFile.getAbsolutePath();
            execAndWait(chmod1);
            chmod2 = "chmod 755 " + packageIdFile.getParentFile().getAbsolutePath();
            execAndWait(chmod2);
            chmod3 = "chmod 755 " + apk.getParentFile().getAbsolutePath();
            execAndWait(chmod3);

            // 644 lets other processes read the APK, and the 755 directories above let them reach
            // it.
            chmod4 = "chmod 644 " + apk.getAbsolutePath();
            execAndWait(chmod4);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
