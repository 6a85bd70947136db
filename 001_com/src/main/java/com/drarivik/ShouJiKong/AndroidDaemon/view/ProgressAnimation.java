/*
 * Drives redraws of a ScanProgressView for a given duration. On each frame it calls invalidate on
 * the view when the view is hardware accelerated, and the view's onDraw works out the arc from its
 * own progress value. Exceptions from the acceleration check are printed and ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ViewLayerUtils;

class ProgressAnimation extends Animation {

    final ScanProgressView view;

    public ProgressAnimation(final ScanProgressView view,
                             final float currentAngle,
                             final float animatedAngle,
                             final long duration) {
        super();
        this.view = view;
        // The duration comes from ScanProgressView.computeDuration, in milliseconds between 200
        // and 800.
        setDuration(duration);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	try {
			if(ViewLayerUtils.isViewHardwareAccelerated(view)) {
				view.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
    	super.setAnimationListener(listener);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
    	super.initialize(width, height, parentWidth, parentHeight);
    }
}
