package com.drarivik.export_jar.dsm.backup.utils;

import android.os.Build;

/**
 * Devices whose contacts provider rewrites names and accounts (Meizu's); contacts there are
 * matched without the name and restored without an account.
 */
public final class DeviceChecker {
    public static boolean isSpecialDevice() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
