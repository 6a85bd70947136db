package com.drarivik.ShouJiKong.AndroidDaemon.db;

/**
 * The market's settings under the name most screens use: AppConfig's preferences, plus the few
 * accessors those screens call by other names.
 */
public class AppSettings extends AppConfig {

    public static boolean isImgDisplay() {
        return isImgDisplayEnabled();
    }

    public static void setGzipEnabled(boolean enabled) {
        setNeedGZip(enabled);
    }

    public static int getIntValue(String key) {
        return getInt(key);
    }

    public static void put(String key, Integer value) {
        setInteger(key, value);
    }

    public static void setLongPref(String key, long value) {
        setLong(key, value);
    }

    public static boolean chooseDataSource() {
        return resolveDataSource();
    }

    public static boolean isPushDialogEnabled() {
        return isPushNotification();
    }

    /** True until setNeedShowDialogs(false) records that the start-up dialogs were shown. */
    public static boolean isNeedShowDialogs() {
        return !getBoolean("dialogs_shown");
    }

    public static void setNeedShowDialogs(boolean need) {
        setBoolean("dialogs_shown", !need);
    }
}
