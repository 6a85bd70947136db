/*
 * Reports a home-key press through KInfocHelper. The receiver checks for a close-system-dialogs
 * broadcast whose reason extra is "homekey". When reportCode is zero or more, it sends reportCode
 * as the position, with action 2 and instance 4.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.stat.KInfocHelper;

public class HomeKeyHelper {
    private static int sourceId = -1;
    private static String sourceName = "";
    private static int pendingCount = 0;
    private static int maxRetries = 3;

    static int         reportCode = -1;

    private static int lastState  = -1;

    public static BroadcastReceiver receiver = new BroadcastReceiver() {
        String reasonExtra      = "reason";
        String homeKeyReason    = "homekey";
        String recentAppsReason = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(reasonExtra);
            // The isEmpty checks guard against a missing action or reason extra before equals is
            // called.
            if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && !TextUtils.isEmpty(reason) && reason.equals(homeKeyReason)) {
                // reportCode starts at -1, so presses are ignored until it holds a non-negative
                // value.
                if (reportCode >= 0) {
                    reportEvent(reportCode, 2, 4);
                }
            }
        }
    };

    static void reportEvent(int position, int action, int instance) {
        KInfocHelper.reportMarketPop(position, action, instance, 0);
    }

}
