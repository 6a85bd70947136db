/*
 * Shows a consent dialog about installing a downloaded APK automatically and records the user's
 * answer. showAutoInstallConfirm starts this activity with the APK path and name as extras. The
 * static isShowing flag blocks a second copy until the dialog is answered or the activity is
 * destroyed. onCreate stores the extras through AccessibilityHelper, listens for a dismiss
 * broadcast and hands choice handling to DialogHelper.showRateDialog. Each outcome sets how long
 * to wait before asking again, stamps the time, fills StateCache and reports a click through
 * KInfocHelper.
 */
package com.drarivik.AccessibilityService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.drarivik.AccessibilityService.config.AccessibilityHelper;
import com.drarivik.AccessibilityService.state.StateCache;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.stat.KInfocHelper;

public class AutoInstallConfirmActivity extends Activity {

    private static final String TAG = AutoInstallConfirmActivity.class.getSimpleName();


    /**
     * Returns false and does nothing when a confirm screen is already pending; the flag is set
     * before startActivity so a second call made right away is also refused.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
     */
    public static boolean showAutoInstallConfirm(Context context, String downPath, String apkName) {
        if (isShowing()) {
            return false;
        }

        setIsShowing(true);

        Intent confirm = new Intent(context, AutoInstallConfirmActivity.class);
        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        confirm.putExtra("downPath", downPath);
        confirm.putExtra("apkName", apkName);
        context.startActivity(confirm);
        return true;
    }

    /**
     * Fired when another component broadcasts the dismiss action; it records the outcome with
     * state code 13 and closes the screen unless it is already finishing.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Do not ask again for three days
            MarketAccessibilityService.setAutoInstallDlgShowInterval(259200000L);
            MarketAccessibilityService.settLastAutoInstallDlgShowTime(System.currentTimeMillis());
            StateCache.getInstance().setIntValueD(1);
            StateCache.getInstance().setIntValueE(13);
            StateCache.getInstance().setShortValue((short) MarketAccessibilityService.getApkFileFrom());
            KInfocHelper.reportAutoInstallClick();
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final String downPath = getIntent().getStringExtra("downPath");
        final String apkName = getIntent().getStringExtra("apkName");

        // Saved before the dialog appears so whichever choice follows can find the APK through
        // AccessibilityHelper.
        AccessibilityHelper.setApkName(apkName, DaemonApplication.mContext);
        AccessibilityHelper.setDownloadPath(downPath, DaemonApplication.mContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction("dismiss_open_accesibility_dialog");

        // Registered before the dialog is shown so a dismiss broadcast is caught at any point
        // while it is up; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, filter);

        // When DialogHelper reports that no dialog was shown, the activity finishes at once and
        // isHaveShow is left unchanged.
        if (DialogHelper.showRateDialog(this, new DialogDismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialog, int which) {
                    // Choice 1 opens the system accessibility settings, records state code 11 and
                    // asks AutoInstallSetTipActivity to show its tip over the main tab activity
                    // after a short delay.
                    if (which == 1) {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                        MarketAccessibilityService.setsIsUserOpenSetting(true);
                        MarketAccessibilityService.settLastAutoInstallDlgShowTime(System.currentTimeMillis());

                        StateCache.getInstance().setIntValueD(1);
                        StateCache.getInstance().setIntValueE(11);
                        StateCache.getInstance().setShortValue((short) MarketAccessibilityService.getApkFileFrom());
                        KInfocHelper.reportAutoInstallClick();

                        AutoInstallSetTipActivity.showSetTip(UiInstance.getInstance()
                                                                 .getMainTabActivity());
                    } else if (which == 0) {
                        destroyActivity();
                    } else if (which == 2) {
                        notifyInstallApk();
                        // Do not ask again for a week
                        MarketAccessibilityService.setAutoInstallDlgShowInterval(604800000L);
                        MarketAccessibilityService.settLastAutoInstallDlgShowTime(System.currentTimeMillis());

                        StateCache.getInstance().setIntValueD(1);
                        StateCache.getInstance().setIntValueE(12);
                        StateCache.getInstance().setShortValue((short) MarketAccessibilityService.getApkFileFrom());
                        KInfocHelper.reportAutoInstallClick();
                    }

                    // Runs after every choice, so the flag is cleared and the activity finished
                    // even for a value of which not handled above.
                    setIsShowing(false);
                    destroyActivity();
                }
            }))
            setIsHaveShow(true);
        else
            destroyActivity();
    }

    final void notifyInstallApk() {
        sendBroadcast(new Intent("notify_service_install_apk"));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag here covers exits that skip the dialog listener, such as the dismiss
        // broadcast or showRateDialog returning false. Any exception from unregistering is only
        // printed.
        setIsShowing(false);

        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void destroyActivity() {
        finish();
    }


    /**
     * isHaveShow is set once a dialog has been shown and is not reset in this class; isShowing is
     * true only while a confirm screen is pending or open.
     */
    private static boolean isHaveShow = false;
    private static boolean isShowing = false;

    public static void setIsHaveShow(boolean isHaveShow) {
        AutoInstallConfirmActivity.isHaveShow = isHaveShow;
    }

    public static boolean isHaveShow() {
        return isHaveShow;
    }

    public static void setIsShowing(boolean isShowing) {
        AutoInstallConfirmActivity.isShowing = isShowing;
    }

    public static boolean isShowing() {
        return isShowing;
    }
}
