/*
 * Turns the scan view's drawing cache off while a progress animation runs and back on when it
 * ends. ScanProgressView attaches one of these to each animation it starts, passing the target
 * progress.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.view.animation.Animation;

class ProgressAnimationListener implements Animation.AnimationListener {
    final ScanProgressView scanView;
    private final float targetProgress;

    public ProgressAnimationListener(final ScanProgressView view,
                                     final float progress) {
        this.scanView = view;
        this.targetProgress = progress;
    }

    @Override
    public void onAnimationStart(final Animation animator) {
        scanView.setDrawingCacheEnabled(false);
    }

    @Override
    public void onAnimationEnd(final Animation arg0) {
    	scanView.setDrawingCacheEnabled(true);
    }

    //Unused but required by the Android API
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
