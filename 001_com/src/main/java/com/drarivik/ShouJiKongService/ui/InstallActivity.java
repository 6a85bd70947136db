/*
 * Runs as a brief, untitled, blank screen that starts installing a previously saved self-upgrade
 * package and then closes. Before that, it cancels the upgrade notification and records the
 * auto-update and reminder-click reports. Preferences are initialised with this context before the
 * saved APK path is read, and the install is handed to the AppUpgradeManager singleton.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.ShouJiKongService.upgrade.AppUpgradeManager;
import com.drarivik.common.kinfoc.InfocHelper;
import com.drarivik.common.report.ReminderClickReport;
import com.drarivik.common.utils.LogUtils;

public class InstallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty layout with no background is the only content, so nothing visible appears while
        // the activity runs.
        LinearLayout linearLayout = new LinearLayout(InstallActivity.this);
        linearLayout.setBackgroundDrawable(null);
        setContentView(linearLayout);

        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nm) {
            // upgrade notification id
            nm.cancel(136);
        }
        InfocHelper.reportAutoUpdate();
        new ReminderClickReport().recordReminderClick();
        
        AppPreferences.init(this);
        String apkPath = AppPreferences.getSelfUpgradeApk();
        LogUtils.debug("KSelfUpgrade", "[InstallActivity] apkPath=" + apkPath);
        AppUpgradeManager.getInstance(null).startInstall(apkPath);
        // finish is called as soon as startInstall returns, without waiting for the installation.
        finish();
    }
}
