package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes FirstStartupGuideEx with HOME_PRESSED (no main tab, not marked shown) when Home is pressed.
 */
public class GuideExHomeKeyReceiver extends BroadcastReceiver {
    private final FirstStartupGuideEx guide;

    public GuideExHomeKeyReceiver(FirstStartupGuideEx guide) {
        this.guide = guide;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            guide.homeKeyNotPressed = false;
            guide.finish(FirstStartupGuideEx.CloseType.HOME_PRESSED);
        }
    }
}
