package com.drarivik.export_jar.framework.server.http.help;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public final class SPhoneHelper {
    private static final int IMSI_LENGTH = 20;
    private static final int READ_BUFFER_SIZE = 8192;

    private static final String FILE_PATH_KERNEL = "/proc/version";
    private static final String FILE_PATH_VOLD = "/etc/vold.fstab";
    private static final String FILE_PATH_SERIAL = "/sys/class/android_usb/android0/iSerial";
    private static final String FILE_PATH_PID = "/sys/class/android_usb/android0/idProduct";
    private static final String FIlE_PATH_VID = "/sys/class/android_usb/android0/idVendor";
    private static final String FILE_PATH_RAM = "/proc/meminfo";
    private static final String FILE_PATH_FB0 = "/dev/graphics/fb0";
    private static final String FILE_PATH_CPU = "/proc/cpuinfo";
    private static final String FILE_PATH_CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    private static final String DIR_PATH_CPU_NUM = "/sys/devices/system/cpu";

    private static final String BATTERY_UEVENT = "/sys/class/power_supply/battery/uevent";
    private static final String AC_UEVENT = "/sys/class/power_supply/ac/uevent";
    private static final String USB_UEVENT = "/sys/class/power_supply/usb/uevent";

    public static final String XIAO_MI_BRAND = "Xiaomi";


    /**
     * **是否在锁屏状态**
     */
    public static boolean isScreenLocked(Context c) {
        boolean result = false;
        try {
            result = ((KeyguardManager) c
                    .getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * **屏幕是否点亮**
     */
    public static boolean isScreenOn(Context c) {
        boolean result = false;
        try {
            result = ((PowerManager) c
                    .getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } catch (Exception ignored) {
        }
        return result;
    }
}
