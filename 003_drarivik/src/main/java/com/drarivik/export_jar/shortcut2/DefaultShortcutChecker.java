/*
 * Decides whether a launcher's home screen already holds a shortcut by querying that launcher's
 * favorites content provider. hasShortcut asks providerAuthority for the provider authority,
 * builds the query URI with favoritesUri, and counts the rows that match a title and an intent
 * substring. Subclasses override those two hooks to fix the authority or the path for specific
 * launchers, while the final query logic stays shared.
 */
package com.drarivik.export_jar.shortcut2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.export_jar.util2.StringUtil;

class DefaultShortcutChecker implements ShortcutChecker{

/**
 * Launcher to query; an empty or null value makes hasShortcut return false without any lookup.
 */
private String launcherPackage;

public DefaultShortcutChecker(String launcherPackage) {
    this.launcherPackage = launcherPackage;
}

protected Uri favoritesUri(String authority) {
    return Uri.parse("content://" + authority + "/favorites?notify=true");
}

/**
 * Scans the installed launcher's providers in declared order and returns the first authority whose
 * read permission mentions READ_SETTINGS, or else whose write permission on that same provider
 * mentions WRITE_SETTINGS. Returns null when no provider matches or the package is not installed.
 */
protected String providerAuthority(Context context, String launcherPkg) {
    String authority = null;
    PackageManager pm = context.getPackageManager();
    try {
        PackageInfo pkgInfo = pm.getPackageInfo(launcherPkg, PackageManager.GET_PROVIDERS);
        ProviderInfo[] providerInfos = pkgInfo.providers;
        if(null != providerInfos && providerInfos.length > 0) {
            for(ProviderInfo providerInfo : providerInfos) {
                String readPermission = providerInfo.readPermission;
                if (!TextUtils.isEmpty(readPermission) && readPermission.contains("READ_SETTINGS")) {
                    authority = providerInfo.authority;
                    break;
                }
                String writePermission = providerInfo.writePermission;
                if (!TextUtils.isEmpty(writePermission) && writePermission.contains("WRITE_SETTINGS")) {
                    authority = providerInfo.authority;
                    break;
                }
            }
        }
    } catch (PackageManager.NameNotFoundException e) {
        // launcher not installed
    }

    return authority;
}

@Override
public final boolean hasShortcut(Context context, String appName, String label) {
    boolean ret = false;
    if (!TextUtils.isEmpty(launcherPackage)) {
        String authority = providerAuthority(context, launcherPackage);
        if (!TextUtils.isEmpty(authority)) {
            final ContentResolver cr = context.getContentResolver();

            try {
                Uri uri = favoritesUri(authority);
                // with a label, look for the generic game title; otherwise for this app's package
                String title = StringUtil.isBlank(label) ? appName : "游戏";
                String desc = StringUtil.isBlank(label) ? context.getPackageName() : label;
                // With a blank label and app name Foo in package com.x, this matches rows with
                // title Foo whose intent contains com.x.
                Cursor cursor = cr.query(uri, null, "title=? AND intent LIKE ?",
                        new String[] { title, "%" + desc + "%" }, null);
                if (cursor != null) {
                    try {
                        ret = cursor.getCount() > 0;
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    return ret;
}


}
