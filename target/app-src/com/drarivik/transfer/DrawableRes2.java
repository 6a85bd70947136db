package com.drarivik.transfer;

public final class DrawableRes2 {
    /**
     * Drawable resource ids. They must stay in step with the packaged resources.
     */
    public static final int drawableIcon  = 0x7f08001b;
    public static final int drawableLogo  = 0x7f08001f;
}
