/*
 * Watches package broadcasts and reports additions and removals as JSON messages that carry the
 * package name. An added package uses code 12297 and a removed package uses code 12304. Install
 * and replace broadcasts are only logged. Any exception during handling, including a missing data
 * URI, is caught and logged as a warning.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drarivik.export_jar.main.CMicroService;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JAppEventReceiver extends BroadcastReceiver {

    // An install is reported only if the package is present, a removal only if it is gone.
    private static void notifyPackageChange(final Context context, final int fState, final String strPackageName)
            throws JSONException, IOException {
        // A null context ends the call before any message is built.
        if (context == null) {
            return;
        }

        JSONObject argument = new JSONObject();
        argument.put("strPackageName", strPackageName);

        try {
            // Only whether this lookup succeeds or throws NameNotFoundException matters; the
            // returned info is discarded. Any fState other than the two codes sends nothing on
            // either branch.
            context.getPackageManager().getPackageInfo(strPackageName, 0);
            if (fState == 12297) {
                CommonFun.sendJsonMessage(fState, argument);
                AppLog.Logger.debug("JAppEventReceiver", "NOtifypcAppChange()  send app install json = " + argument.toString() + " ver = " + CMicroService.getJarVerCode());
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (fState == 12304) {
                AppLog.Logger.debug("JAppEventReceiver", String.format("ACTION_PACKAGE_REMOVED:%s", strPackageName) + " ver = " + CMicroService.getJarVerCode());
                CommonFun.sendJsonMessage(fState, argument);
            }
        }
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        try {

            String action = intent.getAction();
            // The data string has the form "package:<name>", and substring(8) drops the eight
            // characters of "package:". For example, "package:com.example.app" gives
            // "com.example.app". A null data string throws, and the outer catch logs it.
            String strPackageName = intent.getDataString().substring(8);
            if (action != null) {
                if (Intent.ACTION_PACKAGE_INSTALL.equals(action)) {
                    AppLog.Logger.info("JAppEventReceiver", "app install!");

                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    AppLog.Logger.info("JAppEventReceiver", "app removed!");
                    try {
                        context.getPackageManager().getPackageInfo(strPackageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    notifyPackageChange(context, 12304, strPackageName);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    AppLog.Logger.info("JAppEventReceiver", "app replaced!");
                } else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
                    AppLog.Logger.info("JAppEventReceiver", "app Add!");
                    AppLog.Logger.debug("JAppEventReceiver", "Add strpackge name:" + strPackageName);
                    notifyPackageChange(context, 12297, strPackageName);
                }
            }
        } catch (JSONException e) {
            AppLog.Logger.warn("JAppEventReceiver", e.getMessage());
        } catch (Exception e) {
            AppLog.Logger.warn("JAppEventReceiver", e.getMessage());
        }
    }

}
