/*
 * Picks the shortcut checker that matches a launcher package and asks it whether the app's
 * shortcut is already on the home screen, logging the result. The static hasShortcut does the
 * lookup, and installShortcut wraps it for an instance built with an app name.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.export_jar.util2.AppLog.Logger;

public class ShortcutHelper {

    private static final String LOG_TAG = ShortcutHelper.class.getSimpleName();

    private String appName;
    private String label;

    public ShortcutHelper(String appName, String label) {

        this.appName = appName;
        this.label = label;
    }

    /**
     * Unknown packages fall back to DefaultShortcutChecker, which scans the launcher's providers.
     * An empty package also gets one, and its check returns false without querying.
     */
    public static boolean hasShortcut(Context context, String launcherPkg, String appName) {
        ShortcutChecker checker;
        if (!TextUtils.isEmpty(launcherPkg)) {
            if ("com.baidu.launcher".equals(launcherPkg)) {
                checker = new BaiduLauncherChecker();
            } else if ("com.qihoo360.launcher".equals(launcherPkg)) {
                checker = new Qihoo360LauncherChecker();
            } else if ("com.nd.android.pandahome2".equals(launcherPkg)) {
                checker = new PandaHomeChecker();
            } else if ("com.fede.launcher".equals(launcherPkg)) {
                checker = new FedeLauncherChecker();
            } else if ("telecom.mdesk".equals(launcherPkg)) {
                checker = new MdeskChecker();
            } else if ("com.tsf.shell".equals(launcherPkg)) {
                checker = new TsfShellChecker();
            } else if ("com.tencent.qlauncher".equals(launcherPkg)) {
                checker = new QLauncherChecker();
            } else if ("com.tencent.launcher".equals(launcherPkg)) {
                checker = new TencentLauncherChecker();
            } else {
                checker = new DefaultShortcutChecker(launcherPkg);
            }
        } else {
            checker = new DefaultShortcutChecker(launcherPkg);
        }

        // The empty label makes the checker match title appName and an intent containing this
        // app's package name.
        boolean ret = checker.hasShortcut(context, appName, "");
        Logger.log(LOG_TAG, "[hasShortcut] isCreated => " + ret);
        return ret;
    }

    final public boolean installShortcut(Context context, String launcherPkg) {
        // Skips the check when the context or its resources are null; the check's result is only
        // logged.
        if (context != null && context.getResources() != null) {
            boolean ret = hasShortcut(context, launcherPkg, appName);
            Logger.log(LOG_TAG, "[installShortcut] shortcut exists on desktop => " + ret);
        }

        return false;
    }

}
