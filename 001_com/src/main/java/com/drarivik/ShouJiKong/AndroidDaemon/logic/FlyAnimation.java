package com.drarivik.ShouJiKong.AndroidDaemon.logic;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * FlyAnimator's flight: moves the view in a straight line from (fromX, fromY) to (toX, toY) while
 * it shrinks from scaleFrom to scaleTo; the scale's pivot moves from (pivotX0, pivotY0) to
 * (pivotX1, pivotY1), given as fractions of the view's width and height.
 */
class FlyAnimation extends Animation {
    private final int fromX, toX, fromY, toY, width, height;
    private final float scaleFrom, scaleTo, pivotX0, pivotY0, pivotY1, pivotX1;

    FlyAnimation(FlyAnimator owner, int fromX, int toX, int fromY, int toY, float scaleFrom, float scaleTo,
            float pivotX0, float pivotY0, float pivotY1, float pivotX1, int width, int height) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.scaleFrom = scaleFrom;
        this.scaleTo = scaleTo;
        this.pivotX0 = pivotX0;
        this.pivotY0 = pivotY0;
        this.pivotY1 = pivotY1;
        this.pivotX1 = pivotX1;
        this.width = width;
        this.height = height;
        setDuration(600);
    }

    @Override
    protected void applyTransformation(float t, Transformation tr) {
        float scale = scaleFrom + (scaleTo - scaleFrom) * t;
        float px = (pivotX0 + (pivotX1 - pivotX0) * t) * width;
        float py = (pivotY0 + (pivotY1 - pivotY0) * t) * height;
        tr.getMatrix().setScale(scale, scale, px, py);
        tr.getMatrix().postTranslate(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t);
    }
}
