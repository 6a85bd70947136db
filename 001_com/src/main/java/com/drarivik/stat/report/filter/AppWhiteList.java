package com.drarivik.stat.report.filter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Apps whose leaving never prompts anything: this app itself and the home screens.
 */
public class AppWhiteList {

    public static boolean isWhiteListed(Context context, String packageName) {
        if (packageName.equals(context.getPackageName())) {
            return true;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
