package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.guide.CountDownTimer;

/**
 * Countdown for the first-run guides: sends message {@code what} to the guide's handler on every
 * tick, and one with arg1 1001 when the time is up.
 */
public class GuideCountDownTimer extends CountDownTimer {
    private final Handler handler;
    private final int what;

    public GuideCountDownTimer(Handler handler, int what, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        handler.sendMessage(handler.obtainMessage(what));
    }

    @Override
    public void onFinish() {
        Message msg = handler.obtainMessage(what);
        msg.arg1 = 1001;
        handler.sendMessage(msg);
    }
}
