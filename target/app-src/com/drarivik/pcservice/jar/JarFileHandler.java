package com.drarivik.pcservice.jar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class JarFileHandler {
    /**
     * The dex asset is stored as microservice.jar in the app's files directory. Returns null for a
     * null context.
     */
    public static String getJarPath(Context context) {
        return context == null ? null : context.getFilesDir() + File.separator + "microservice.jar";
    }

    /**
     * The version is saved only after a successful copy, so a failed copy leaves the saved version
     * unchanged.
     */
    public static boolean copyJarIfNeeded(Context context) {
        boolean isOK = false;
        if (context != null) {
            String target = getJarPath(context);

            isOK = AssetDexCopier.copyAssetDex(context, target);

            if (isOK) {
                int versionCode = getAppVersionCode(context);
                PcServicePrefs.saveLastCopyVersion(versionCode);
            }
        }

        return isOK;
    }

    /**
     * A copy is needed when the file is missing or the saved version differs from the current one.
     * A null context means no copy. PcServicePrefs.init must run first.
     */
    public static boolean isCopyNeeded(Context context) {
        boolean isNeed = true;

        if(context == null) isNeed = false;
        else {
            Log.d("PCService", "JarFileHandler->isNeedCopyAssetsJarFile ");
            String target = getJarPath(context);
            File file = new File(target);
            if(file.exists()) {
                int lastVersionCode = PcServicePrefs.getLastCopyVersion(0);
                int currVersionCode = getAppVersionCode(context);
                if(currVersionCode == lastVersionCode) isNeed = false;
            }
        }

        return isNeed;
    }

    /**
     * Returns 0 when the context is null or the package is not found.
     */
    public static int getAppVersionCode(Context context) {
        int code = 0;

        if(context == null) return code;

        try {
            String pkgName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);

            Log.d("PCService", "JarFileHandler->getVersionCode : " + context.getPackageName() + " : " + pi.versionCode);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    public static boolean fileExists(String target) {
        return TextUtils.isEmpty(target) ? false : new File(target).exists();
    }
}
