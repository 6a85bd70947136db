package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.view.animation.Interpolator;

/**
 * With tension 0 this is (t-1)^3 + 1, with no overshoot. 0.5 maps to 0.875, 0 to 0, and 1 to 1.
 */
class EaseOutBackInterpolator implements Interpolator {
    private float tension = .0f;

    public EaseOutBackInterpolator() {

    }

    @Override
    public float getInterpolation(float input) {
        input -= 1.0f;
        return input * input * ((tension + 1) * input + tension) + 1;
    }

}
