package com.drarivik.transfer.transfer.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {
    private static final String emptyTag = null;
    
    /**
     * Works only for BitmapDrawable. Any other Drawable throws ClassCastException.
     */
    public static Bitmap toBitmap(Drawable drawable){
    	return ((BitmapDrawable)drawable).getBitmap();
    }
}
