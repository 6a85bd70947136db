package com.drarivik.ShouJiKong.AndroidDaemon.ui.guide;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with regular notifications on intervals along the way.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;

    final long countDownInterval;

    long targetTime;
    
    /**
     * This flag is read under the lock in handleMessage, so a message already queued is dropped
     * after cancel().
     */
    boolean cancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public final synchronized CountDownTimer start() {
        cancelled = false;
        // A non-positive duration calls onFinish synchronously inside start(), with no tick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            targetTime = SystemClock.elapsedRealtime() + millisInFuture;
            // The first message is sent without delay, so onTick runs right away with about the
            // full duration left.
            handler.sendMessage(handler.obtainMessage(1));
        }
        return this;
    }

    /**
     * Handler() binds to the looper of the constructing thread, so this timer must be created on a
     * looper thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (cancelled) 
                	return;

                final long millisLeft = targetTime - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) {
                    	// Example: interval 1000, onTick took 2500: -1500 becomes -500, then 500.
                    	delay += countDownInterval;
                    }

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
