package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Sets up decode options for views that decode their own pictures: full colour, and memory the
 * system may reclaim.
 */
public class BitmapOptionsHelper {

    @SuppressWarnings("deprecation")
    public static void initOptions(BitmapFactory.Options options) {
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
    }
}
