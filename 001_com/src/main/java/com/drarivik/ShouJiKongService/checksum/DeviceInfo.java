package com.drarivik.ShouJiKongService.checksum;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarivik.ShouJiKongService.core.bean.DeviceDetail;
import com.drarivik.ShouJiKongService.root.CSuExec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

/**
 * Device facts for the PC client: phone identity (IMEI, IMSI, SIM, number), build, root and lock
 * state, storage paths and sizes, CPU load, and the id and verify strings made from them.
 */
public final class DeviceInfo {
    private static Context appContext;

    private static TelephonyManager tm(Context context) {
        appContext = context.getApplicationContext();
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(Context context) {
        try { return tm(context).getDeviceId(); } catch (Exception e) { return ""; }
    }

    public static String getImsi(Context context) {
        try { return tm(context).getSubscriberId(); } catch (Exception e) { return ""; }
    }

    public static String getSimSerial(Context context) {
        try { return tm(context).getSimSerialNumber(); } catch (Exception e) { return ""; }
    }

    /** The line-1 number, when the SIM whose serial is given is the one in the phone. */
    public static String getPhoneNumber(Context context, String simSerial) {
        try {
            String serial = tm(context).getSimSerialNumber();
            return (simSerial == null || simSerial.equals(serial)) ? tm(context).getLine1Number() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRoot(Context context) {
        return CSuExec.getInstance().IsMobileRoot();
    }

    /** True when the phone has a telephony radio, so it can receive SMS. */
    public static boolean isRecvSms() {
        return appContext == null || appContext.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    public static boolean isLocked() {
        if (appContext == null) return false;
        KeyguardManager km = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    public static int getUsbDebugMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
    }

    public static String getDeviceBrand() { return Build.BRAND; }
    public static String getDeviceModel() { return Build.MODEL; }
    public static String getManufacturer() { return Build.MANUFACTURER; }
    public static String getOsVersion() { return Build.VERSION.RELEASE; }
    public static int getSdkVersion() { return Build.VERSION.SDK_INT; }
    public static String getModel(Context context) { return Build.MODEL; }
    public static String getBrand(Context context) { return Build.BRAND; }
    public static String getSystemVersion(Context context) { return Build.VERSION.RELEASE; }
    public static String getSerial(Context context) { return Build.SERIAL; }

    /** Total bytes of the data partition. */
    public static long getHomeSize() { return getSdSize(Environment.getDataDirectory().getPath())[0]; }

    /** Total bytes of the primary external storage. */
    public static long getSdcardSize() { return getSdSize(getInnerSdPath())[0]; }

    public static String getInnerSdPath() { return Environment.getExternalStorageDirectory().getPath(); }

    /** A second, removable card from SECONDARY_STORAGE, or "" when there is none. */
    public static String getExternalSdPath() {
        String env = System.getenv("SECONDARY_STORAGE");
        if (env == null) return "";
        for (String p : env.split(":")) {
            if (new File(p).canRead()) return p;
        }
        return "";
    }

    public static int getSdcardCount() {
        int count = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
        return getExternalSdPath().equals("") ? count : count + 1;
    }

    /** 0 built-in (emulated) storage, 1 removable card, -1 no such path. */
    public static int getSdType(String path) {
        if (path == null || path.equals("") || !new File(path).exists()) return -1;
        return path.equals(getInnerSdPath()) && Environment.isExternalStorageEmulated() ? 0 : 1;
    }

    /** {total, available} bytes of the file system holding path; zeros when it cannot be read. */
    public static long[] getSdSize(String path) {
        long[] size = new long[2];
        try {
            StatFs fs = new StatFs(path);
            size[0] = fs.getBlockSizeLong() * fs.getBlockCountLong();
            size[1] = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
        } catch (Exception e) {
        }
        return size;
    }

    /** Bytes of all images in the external store. */
    public static long getExternalSize(Context context) {
        return sumSizes(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** Bytes of all images in the internal store. */
    public static long getInternalSize(Context context) {
        return sumSizes(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    }

    private static long sumSizes(Context context, Uri uri) {
        long total = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE}, null, null, null);
            while (c != null && c.moveToNext()) total += c.getLong(0);
        } catch (Exception e) {
        } finally {
            if (c != null) c.close();
        }
        return total;
    }

    public static int getRunningServiceCount() {
        if (appContext == null) return 0;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningServices(Integer.MAX_VALUE).size();
    }

    /** The package of the foreground task, "" when it cannot be told. */
    public static String getChangingPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return (tasks == null || tasks.isEmpty()) ? "" : tasks.get(0).topActivity.getPackageName();
    }

    /** CPU load in percent over 200 ms from /proc/stat, kept as the detail's key. */
    public static DeviceDetail getDeviceDetail() {
        long[] a = readCpu();
        try { Thread.sleep(200); } catch (InterruptedException e) { }
        long[] b = readCpu();
        if (a == null || b == null || b[0] == a[0]) return null;
        DeviceDetail detail = new DeviceDetail();
        detail.setKey(String.valueOf(100 * ((b[0] - a[0]) - (b[1] - a[1])) / (b[0] - a[0])));
        return detail;
    }

    private static long[] readCpu() {
        try {
            BufferedReader in = new BufferedReader(new FileReader("/proc/stat"));
            String[] f = in.readLine().trim().split("\\s+");
            in.close();
            long total = 0;
            for (int i = 1; i < f.length; i++) total += Long.parseLong(f[i]);
            return new long[]{total, Long.parseLong(f[4])};
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIdPrefix() { return Build.BRAND; }
    public static String getIdBody() {
        String id = appContext == null ? null : Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? Build.SERIAL : id;
    }
    public static String getIdSuffix() { return Build.MODEL; }

    public static String getVerifyPrefix() { return Integer.toHexString(Build.MODEL.hashCode()); }
    /** The secret part of a new key: random each time a key is made. */
    public static String getVerifyMiddle() { return UUID.randomUUID().toString().replace("-", ""); }
    public static String getVerifySuffix() { return Long.toHexString(System.currentTimeMillis()); }
}
