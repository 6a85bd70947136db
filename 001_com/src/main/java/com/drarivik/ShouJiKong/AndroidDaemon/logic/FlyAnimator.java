/*
 * Plays a one-shot animation that moves an ImageView from the start point in an IAnimationPosParam
 * toward a fixed point near the bottom right of the screen. startFly loads the param's bitmap into
 * the view, shows the view and starts a FlyAnimation. The shared listener hides the view when the
 * animation ends and then calls the callback saved by the latest startFly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;

public class FlyAnimator {
    ImageView view;
    /**
     * Replaced on every startFly; the end listener reads whichever callback was set last.
     */
    AnimationCallback flyCallback;

    public FlyAnimator(ImageView view) {
        this.view = view;
    }

    public void startFly(IAnimationPosParam param, AnimationCallback callback) {
        if (param == null)
            return;
        flyCallback = callback;
        view.setImageBitmap(param.getBitmap());
        view.setVisibility(View.VISIBLE);
        // Clears any running animation on the view before the new one starts.
        view.clearAnimation();
        view.startAnimation(createFlyAnimation(param));
    }

    private Animation createFlyAnimation(IAnimationPosParam param) {
        final int touchX = param.getFromX();
        final int touchY = param.getFromY();
        // End x is the screen width minus an eighth of it: on a 1080-pixel-wide screen, 1080 -
        // 1080/4/2 = 1080 - 135 = 945.
        final int toEndX = UiUtil.getScreenWidth() - UiUtil.getScreenWidth() / 4 / 2;
        // End y sits 45 dp above the bottom of the screen, converted to pixels through
        // UiUtil.dpToPx.
        final int toEndY = UiUtil.getScreenHeight() - UiUtil.dpToPx(DaemonApplication.mContext, 45.0F);
        float mScaleX = 1.0f;
        final float mScaleY = 0.4f;
        final float mScaleCenterX = 0.9f;
        final float mScaleCenterY = 0.4f;
        final float mScaleDY = 0.9f;
        final float mScaleDX = 0.4f;
        // The scale constants and the param's width and height go to FlyAnimation unchanged.
        final Animation animation = new FlyAnimation(this, touchX, toEndX, touchY, toEndY, mScaleX, mScaleY, mScaleCenterX, mScaleCenterY, mScaleDY, mScaleDX, param.getWidth(), param.getHeight());
        animation.setAnimationListener(listener);
        return animation;
    }

    private Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation e) {
            view.clearAnimation();
            // Hides the image once it arrives so it does not stay at the end point; the callback
            // runs only after that.
            view.setVisibility(View.INVISIBLE);
            if (flyCallback != null)
                flyCallback.taskFinished();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
}
