package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Gathers the DeviceInfo of a crash report from the app's package and the Build values.
 */
public class DeviceInfoCollector {

    public static DeviceInfo collectDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.versionCode = DeviceInfo2.getVersionCode(context);
        info.channel = DeviceInfo2.getChannel(context);
        info.imei = DeviceInfo2.getDeviceId2(context);
        info.nid = DeviceInfo2.getAndroidId();
        if (context != null) {
            ApplicationInfo app = context.getApplicationInfo();
            info.currentActivity = context.getPackageName();
            info.appFlags = app.flags;
            info.debug = (app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            try {
                info.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                info.versionName = "";
            }
        }
        info.board = Build.BOARD;
        info.bootLoader = Build.BOOTLOADER;
        info.brand = Build.BRAND;
        info.cpuAbi = Build.CPU_ABI;
        info.cpuAbi2 = Build.CPU_ABI2;
        info.device = Build.DEVICE;
        info.display = Build.DISPLAY;
        info.fingerPrint = Build.FINGERPRINT;
        info.hardware = Build.HARDWARE;
        info.host = Build.HOST;
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.product = Build.PRODUCT;
        info.radio = Build.getRadioVersion();
        info.tags = Build.TAGS;
        info.type = Build.TYPE;
        info.user = Build.USER;
        info.codeName = Build.VERSION.CODENAME;
        info.incremental = Build.VERSION.INCREMENTAL;
        info.release = Build.VERSION.RELEASE;
        info.sdk = Build.VERSION.SDK;
        info.sdkInt = Build.VERSION.SDK_INT;
        return info;
    }
}
