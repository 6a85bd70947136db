package com.drarivik.ShouJiKongService.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Runs the AnimationDrawable set as the background only while attached. A start requested while
 * detached waits for onAttachedToWindow. A background of any other type makes updateAnimation
 * throw ClassCastException.
 */
public class AnimImageView extends ImageView {

    /**
     * Whether this View is attached to its parent.
     */
    private boolean attached = false;

    /**
     * Whether the animation has been requested by a call to startAnimation() or stopAnimation().
     */
    private boolean animationRequested = false;

    /**
     * Whether the AnimationDrawable is currently animating.
     */
    private boolean animating = false;

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageView(Context context) {
        super(context);
    }

    /**
     * Starts the animation, whether the AnimImageView is visible or not.
     */
    final public void startAnimation() {
        this.animationRequested = true;
        updateAnimation(true);
    }

    /**
     * Starts or stops the animation if attached and the state differs.
     */
    private void updateAnimation(boolean animate) {
        // The animating check stops start or stop from being repeated when the state is unchanged.
        if (attached && animating != animate) {
            AnimationDrawable animationFrames = (AnimationDrawable) getBackground();
             if (animate) {
                animationFrames.start();
            } else {
                animationFrames.stop();
            }
             animating = animate;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // attached must be set before updateAnimation runs, since that method does nothing while
        // detached.
        attached = true;
        super.onAttachedToWindow();
        if (animationRequested) {
            updateAnimation(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Clears the request, so reattaching does not restart the animation.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Stops the animation, regardless of whether the AnimImageView is visible.
     */
    final public void stopAnimation() {
        animationRequested = false;
        updateAnimation(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Acts only while a start is requested. stopAnimation clears that request, so after the
        // view turns invisible, becoming visible again does not resume the animation.
        if (animationRequested) {
            if (visibility == VISIBLE)
                startAnimation();
            else
                stopAnimation();
        }
    }
}
