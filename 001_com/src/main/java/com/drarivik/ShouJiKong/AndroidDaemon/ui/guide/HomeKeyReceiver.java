package com.drarivik.ShouJiKong.AndroidDaemon.ui.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends GuidePlanBActivity with EXIT_CODE_HOME_BTN_PRESSED when Home is pressed.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private final GuidePlanBActivity guide;

    public HomeKeyReceiver(GuidePlanBActivity guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            guide.finishGuideActivity(GuidePlanBActivity.FinishCode.EXIT_CODE_HOME_BTN_PRESSED);
        }
    }
}
