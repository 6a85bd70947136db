package com.drarivik.AccessibilityService;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.drarivik.AccessibilityService.config.AccessibilityHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.List;

/**
 * The accessibility auto-install: once the user turns this service on, it presses the package
 * installer's install/next/done buttons for the market's APKs. Its static part tells whether the
 * service is on and when the market may ask again to turn it on.
 */
public class MarketAccessibilityService extends AccessibilityService {

    private static final String PREFS = "accessibility_install";
    private static final String[] INSTALLER_PACKAGES = {"com.android.packageinstaller",
            "com.google.android.packageinstaller"};
    private static final String[] PRESS_TEXTS = {"Install", "INSTALL", "Next", "NEXT", "OK", "Update", "UPDATE",
            "安装", "下一步", "确定", "继续安装"};
    private static final String[] DONE_TEXTS = {"Done", "DONE", "完成"};

    private static boolean sIsUserOpenSetting = false;

    /** Whether the system lists this service among the enabled accessibility services. */
    public static boolean isAccessibilitySettingsOn(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        String me = new ComponentName(context, MarketAccessibilityService.class).flattenToString();
        String meShort = new ComponentName(context, MarketAccessibilityService.class).flattenToShortString();
        for (String one : enabled.split(":")) {
            if (one.equalsIgnoreCase(me) || one.equalsIgnoreCase(meShort)) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The confirm dialog may show when the service is off and the quiet time since the last one is over. */
    public static boolean isCanShowAutoInstallConfirmDlg(Context context) {
        if (isAccessibilitySettingsOn(context)) {
            return false;
        }
        SharedPreferences sp = prefs(context);
        long last = sp.getLong("last_dlg_time", 0L);
        long interval = sp.getLong("dlg_interval", 0L);
        return System.currentTimeMillis() - last >= interval;
    }

    public static void setAutoInstallDlgShowInterval(long interval) {
        prefs(DaemonApplication.mContext).edit().putLong("dlg_interval", interval).apply();
    }

    public static void settLastAutoInstallDlgShowTime(long time) {
        prefs(DaemonApplication.mContext).edit().putLong("last_dlg_time", time).apply();
    }

    public static void setsIsUserOpenSetting(boolean open) {
        sIsUserOpenSetting = open;
    }

    /** 1 when the waiting APK is one the market downloaded, 2 for any other file. */
    public static int getApkFileFrom() {
        String path = AccessibilityHelper.getDownloadPath(DaemonApplication.mContext);
        return path != null && path.contains(CConstant.downloadDirectory) ? 1 : 2;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sendBroadcast(new Intent("accesibility_open").putExtra("ACC_IS_OPEN", true));
        if (sIsUserOpenSetting) {
            sIsUserOpenSetting = false;
            sendBroadcast(new Intent("dismiss_open_accesibility_dialog"));
            AppInstallHelper.installPendingApk();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        sendBroadcast(new Intent("accesibility_open").putExtra("ACC_IS_OPEN", false));
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || !isInstaller(event.getPackageName())) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        String apkName = AccessibilityHelper.getApkName(this);
        if (apkName == null) {
            return;
        }
        if (!AutoInstallDisplayService.sIsHaveRunning && !AutoInstallDisplayService.sIsInstallComplete) {
            AutoInstallDisplayService.startInstallTipActivity(this);
        }
        if (pressFirst(root, DONE_TEXTS)) {
            AccessibilityHelper.setApkName(null, this);
            sendBroadcast(new Intent("accesibility_install_complete"));
            return;
        }
        pressFirst(root, PRESS_TEXTS);
    }

    private static boolean isInstaller(CharSequence pkg) {
        if (pkg == null) {
            return false;
        }
        for (String one : INSTALLER_PACKAGES) {
            if (one.contentEquals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the first enabled, clickable node showing one of the texts. */
    private static boolean pressFirst(AccessibilityNodeInfo root, String[] texts) {
        for (String text : texts) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            if (nodes == null) {
                continue;
            }
            for (AccessibilityNodeInfo node : nodes) {
                if (node.isEnabled() && node.isClickable() && node.getText() != null
                        && text.contentEquals(node.getText())) {
                    return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }

    /** Installs the waiting APK through the package installer when the user chose not to use the service. */
    public static class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppInstallHelper.installPendingApk();
        }
    }
}
