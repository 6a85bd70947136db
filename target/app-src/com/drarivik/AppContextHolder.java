package com.drarivik;

import android.content.Context;

/**
 * Process-wide context shared through a static field; null until something assigns it.
 */
public final class AppContextHolder {
    public static Context context;
}
