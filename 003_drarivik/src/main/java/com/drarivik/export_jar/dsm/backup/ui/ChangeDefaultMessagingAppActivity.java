package com.drarivik.export_jar.dsm.backup.ui;

import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;

import com.drarivik.export_jar.prefs.DefaultSmsAppSettings;
import com.ryg.dynamicload.DLBasePluginActivity;

/**
 * Asks the user to make an app the default SMS app: the "package" extra, or with action 1 (the
 * restore was cancelled) the user's own app saved before the restore. Closes when answered.
 */
public class ChangeDefaultMessagingAppActivity extends DLBasePluginActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = that.getIntent().getStringExtra("package");
        if (that.getIntent().getIntExtra("action", 0) == 1) {
            packageName = DefaultSmsAppSettings.getInstance(that).getString("reverting_default_messaging_app_name");
        }
        if (packageName == null) {
            that.finish();
            return;
        }
        Intent request;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && packageName.equals(that.getPackageName())) {
            request = that.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            request = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            request.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        }
        try {
            that.startActivityForResult(request, 1);
        } catch (Exception e) {
            that.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        that.finish();
    }
}
