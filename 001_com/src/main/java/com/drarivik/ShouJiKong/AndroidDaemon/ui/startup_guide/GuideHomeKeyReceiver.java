package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes FirstStartupGuide with HOME_PRESSED (no main tab, not marked shown) when Home is pressed.
 */
public class GuideHomeKeyReceiver extends BroadcastReceiver {
    private final FirstStartupGuide guide;

    public GuideHomeKeyReceiver(FirstStartupGuide guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            guide.homeKeyNotPressed = false;
            guide.finish(FirstStartupGuide.CloseType.HOME_PRESSED);
        }
    }
}
