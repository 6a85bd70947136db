/*
 * Starts a frame animation from a view tree's pre-draw callback, once a frame is about to be
 * drawn.
 */
package com.drarivik.transfer.transfer.notification;

import android.graphics.drawable.AnimationDrawable;
import android.view.ViewTreeObserver;

class StartAnimationOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    final TransferDialogHelper helper;
    final AnimationDrawable animation;

    StartAnimationOnPreDraw(TransferDialogHelper transferDialogHelper, AnimationDrawable animationDrawable) {
        this.helper = transferDialogHelper;
        this.animation = animationDrawable;
    }

    public boolean onPreDraw() {
        // start() is called on every pre-draw while this stays registered. Returning true lets the
        // frame draw.
        this.animation.start();
        return true;
    }
}
