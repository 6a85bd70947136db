package com.drarivik.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.common.CommonHolder;
import com.drarivik.common.utils.log.Logger;

public final class PackageUtils {
    /**
     * Returns null for a null context, an unknown package, or a package manager failure.
     */
    public static PackageInfo getPackageInfo4(Context context) {
        PackageInfo info = null;

        if (context != null) {
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException nnfe) {
                Logger.logException("UIutil", nnfe);
            } catch (RuntimeException re) {
                Logger.logException("UIutil", re);
            }
        }

        return info;
    }

    /**
     * Rounds to the nearest pixel using the density of the context held by CommonHolder. 3 dp at
     * density 1.5 gives 5 px.
     */
    public static int dpToPx(float dp) {
        float scale = CommonHolder.getInstance().getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
