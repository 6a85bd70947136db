/*
 * Gathers device, install and distribution details for stats reports. These include app version,
 * telephony identifiers left-padded to fixed widths, a channel kept in a file, a country code read
 * from assets, a market code read from the APK and a user id stored in AppStats. Several values
 * are cached in static fields after the first lookup, and later calls return the stored value.
 * Many lookups catch their failures and return a default such as "0", "", 0 or "10002" instead of
 * throwing.
 */
package com.drarivik.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.base.stats.AppStats;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceInfo {
    /**
     * "0" is treated like null by getChannel, so this starting value forces a file read on first
     * use.
     */
    private static String channel = "0";
    private static String reservedValue = null;
    /**
     * Once non-empty, getUserId returns this without consulting AppStats again.
     */
    private static String userId = null;
    private static String customCode = null;
    /**
     * -1 marks "not yet read". getShortcut replaces it with the metadata value or 0, so the lookup
     * happens once.
     */
    private static int shortcut = -1;
    /**
     * Stays null until getMarketCode finds a value other than the default "10002".
     */
    private static String marketCode = null;

    /**
     * Returns null for a null context or a lookup failure, and "0" when the package manager gives
     * no info.
     */
    public static String getVersionCode(Context context) {
        String str = null;
        if (context == null) {
            return str;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                str = Integer.toString(packageInfo.versionCode);
                return str;
            }
            str = "0";
            return str;
        } catch (RuntimeException e) {
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        String str = null;
        if (context == null) {
            return str;
        }
        try {
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return str;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The context must be non-null, because only SecurityException is caught. A missing id comes
     * back as an empty string rather than null.
     */
    public static String getDeviceId3(Context context) {
        String str = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            str = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return str == null ? "" : str;
    }

    /**
     * Left-pads the device id with '0' to 32 characters, and ids of 32 or more pass through
     * unchanged. Example: a 15-character id gets 17 zeros in front.
     */
    public static String getPaddedDeviceId(Context context) {
        if (context == null) return null;
        String str = getDeviceId3(context);
        int i = 0;
        if (str != null) {
            i = str.length();
        }
        StringBuilder str2 = new StringBuilder();
        int j = 0;
        while (j < (32 - i)) {
            str2.append('0');
            j = j + 1;
        }
        if (str != null) {
            str2.append(str);
        }
        return str2.toString();
    }

    /**
     * Uses the same padding as the device id but to 20 characters. With no IMSI available, the
     * result is twenty zeros.
     */
    public static String getPaddedImsi(Context context) {
        if (context == null) return null;
        String str = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            str = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        int i = 0;
        if (str != null) {
            i = str.length();
        }
        StringBuilder str2 = new StringBuilder();
        int j = 0;
        while (j < (20 - i)) {
            str2.append('0');
            j = j + 1;
        }
        if (str != null) {
            str2.append(str);
        }
        return str2.toString();
    }

    /**
     * Synchronized so only one thread fills the static cache at a time. A stored null or "0"
     * triggers another load on each call.
     */
    public static synchronized String getChannel(Context context) {
        String str = "0";
        if ((channel == null) || (channel.equals("0"))) {
            channel = loadChannel(context);
        }
        str = channel;
        return str;
    }

    // Reads the channel from Chanel.dat, or creates that file from the asset value.
    private static String loadChannel(Context context) {
        String str1 = "0";
        if (context == null) {
            return str1;
        }
        File file = context.getFilesDir();
        if (file == null) {
            return str1;
        }
        // The channel is kept under the app's files directory, so it persists across restarts and
        // is only written when the file is absent.
        String str2 = file.getAbsolutePath() + File.separatorChar + "Chanel.dat";
        file = new File(str2);
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                // Only the first line is used. An empty file gives null, which getChannel then
                // treats as not loaded and reloads next time.
                str1 = reader.readLine();
                reader.close();
                return str1;
            } catch (Exception e) {
                Logger.logException("KInfocCommon", e);
                return str1;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Logger.logException("KInfocCommon", e);
                    }
                }
            }
        }
        // When the file is absent, the asset country code becomes the channel and is saved. If the
        // file cannot be opened, the value is still returned but not stored, so the next load
        // repeats this path.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Logger.logException("KInfocCommon", e);
            outputStream = null;
        }
        byte[] bytes = getCountryCodeBytes(context);
        str1 = new String(bytes);
        if (outputStream != null) {
            try {
                outputStream.write(bytes, 0, bytes.length);
                outputStream.flush();
            } catch (IOException e) {
                Logger.logException("KInfocCommon", e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return str1;
    }

    /**
     * Returns the trimmed first line of the asset named cn, read through
     * DaemonApplication.mContext. It falls back to "0" when the asset is missing or empty.
     */
    public static String getCountryCode(Context context) {
        String Locale = "0";
        try {
            String getLang = readAssetLine("cn");
            if (TextUtils.isEmpty(getLang)) return Locale;
            return getLang;
        } catch (Exception e) {
        }
        return Locale;
    }

    public static byte[] getCountryCodeBytes(Context context) {
        // Encodes with the platform default charset, the same one FileReader in loadChannel
        // decodes with, so the saved channel reads back unchanged.
        return getCountryCode(context).getBytes();
    }

    /**
     * Reads the integer metadata key shortcut once. Any failure, including an application with no
     * metadata bundle, stores 0 so the lookup is not retried.
     */
    public static synchronized int getShortcut(Context context) {
        if (!(shortcut == -1)) return shortcut;
        try {
            String pkgName = context.getPackageName();
            shortcut = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData.getInt("shortcut");
        } catch (Exception e) {
            shortcut = 0;
        }
        return shortcut;
    }

    /**
     * Returns empty text when there is no application context or the lookup throws.
     */
    public static String getAndroidId() {
        Context appContext = DaemonApplication.mContext;
        if (appContext == null) return "";
        try {
            return Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        return "";
    }

    public static void setCustomCode(String code) {
        customCode = code;
    }

    public static String getCustomCode() {
        return customCode;
    }

    /**
     * Uses the cached id, else the one in AppStats. If that is empty or not a number above 10000,
     * the market code replaces it and is written back to AppStats. Example: a stored "123" fails
     * isValidCode, so the market code, or "10002" when that is empty, becomes the user id.
     */
    public static String getUserId() {
        if (!TextUtils.isEmpty(userId)) return userId;
        userId = AppStats.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = saveMarketCode();
        } else if (!isValidCode(userId)) {
            userId = saveMarketCode();
        }
        return userId;
    }

    public static int getPlatformCode() {
        return 1;
    }

    /**
     * The result is the first three digits of the SIM operator as an int. A missing or shorter
     * operator, no context or a parse failure gives 0.
     */
    public static int getMcc() {
        Context appContext = DaemonApplication.mContext;
        if (appContext == null) return 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            if ((simOperator == null) || (simOperator.length() < 3)) {
                return 0;
            }
            String str = simOperator.substring(0, 3);
            return Integer.valueOf(str).intValue();
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static int getSdkVersion() {
        return SystemInfo.getSdkVersion();
    }

    public static String getBrand() {
        return SystemInfo.getBrand();
    }

    public static String getModel() {
        return SystemInfo.getModel();
    }

    public static String getHardwareName() {
        return SystemInfo.getSerialNumber();
    }

    public static int getDaemonFlag() {
        return SystemInfo.isServiceActive() == true ? 1 : 0;
    }

    /**
     * Returns null when there is no application context or the asset cannot be read. The three
     * streams are closed in reverse order of opening, and each close ignores its own failure.
     */
    private static String readAssetLine(String fileName) {
        String str = null;
        Context appContext = DaemonApplication.mContext;
        if (appContext == null)
            return str;
        AssetManager assetManager = appContext.getAssets();
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            if (inputStream != null) {
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                str = bufferedReader.readLine();
                if (str != null)
                    str = str.trim();
            }
        } catch (Exception exception) {
            Logger.error("KInfocCommon", "readAssetsFileLineString :" + fileName + " error");
            Logger.logException("KInfocCommon", exception);
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(inputStreamReader);
            closeQuietly(inputStream);
        }
        return str;
    }

    /**
     * Any exception from close is swallowed, so cleanup in finally blocks cannot replace the
     * outcome of the work before it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception exception) {
        }
    }

    public static String getMarketCode() {
        String str = null;
        if (marketCode != null) {
            str = marketCode;
            return str;
        }
        str = readMarketFromApk();
        // The default "10002" is returned but not cached, so each later call scans the APK again.
        if (!"10002".equals(str))
            marketCode = str;
        return str;
    }

    private static String saveMarketCode() {
        String str = getMarketCode();
        if (TextUtils.isEmpty(str))
            str = "10002";
        AppStats.getInstance().setUserId(str);
        return str;
    }

    /**
     * True only for an integer above 10000. Non-numeric text gives false through the caught
     * NumberFormatException.
     */
    private static boolean isValidCode(String code) {
        boolean bool = false;
        try {
            int i = Integer.valueOf(code).intValue();
            if (i > 10000)
                bool = true;
            else
                bool = false;
        } catch (NumberFormatException e) {
        }
        return bool;
    }

    // The market code is the part after the first '_' of a META-INF/cmm_ entry in the APK.
    private static String readMarketFromApk() {
        Context appContext = DaemonApplication.mContext;
        if (appContext == null)
            return "10002";
        String str1 = appContext.getApplicationInfo().sourceDir;
        String str2 = "";
        ZipFile file = null;
        try {
            file = new ZipFile(str1);
            Enumeration entrisEnumeration = file.entries();
            while (entrisEnumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entrisEnumeration.nextElement();
                String str3 = entry.getName();
                if (str3.startsWith("META-INF/cmm_")) {
                    str2 = str3;
                    return readMarketWithCode(str2);
                }
            }
            return readMarketWithCode(str2);
        } catch (IOException e) {
            e.printStackTrace();
            return readMarketWithCode(str2);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits on '_' only to measure the first token, then returns everything after the first
     * underscore. Example: META-INF/cmm_20001_x gives 20001_x. A name ending right after the
     * underscore leaves split with one token, so "10002" is returned.
     */
    private static String readMarketWithCode(String str) {
        String[] tokens = str.split("_");
        if (tokens == null || tokens.length < 2) return "10002";
        return str.substring(tokens[0].length() + 1);
    }
}
