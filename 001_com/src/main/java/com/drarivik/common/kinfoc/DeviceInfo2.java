/*
 * Gathers device and app identity values for the reporting code: package version, telephony device
 * id, a channel string, asset-held values, Android id, SIM country code, locale, Wi-Fi MAC address
 * and Build fields. The channel is cached in a static field behind a synchronized getter. It is
 * also kept in Chanel.dat in the app files dir, which is seeded on first run from the first line
 * of the "cn" asset. The "cn2" value is read from its asset once and then cached. Several methods
 * take no Context and use the shared CommonHolder context instead, returning a fallback ("", "0",
 * 0 or null) while it is unset.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarivik.common.CommonHolder;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.log.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;

public final class DeviceInfo2 {

    /**
     * Cached channel; "0" counts as not loaded, so getChannel reads the file again while this
     * holds "0" or null.
     */
    private static String channel = "0";
    private static int pendingValue = -1;
    /**
     * Cached result of getCn2; stays null until the first call.
     */
    private static String cn2 = null;

    /**
     * Returns the version code as a decimal string. Gives "0" when the package manager returns no
     * info, and null when ctx is null or the own package cannot be found.
     */
    public static String getVersionCode(Context ctx) {
        String value = null;

        if (ctx != null) {
            try {
                PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(
                        ctx.getPackageName(), 0);
                if (pkgInfo != null) {
                    value = Integer.toString(pkgInfo.versionCode);
                } else {
                    value = "0";
                }

            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return value;
    }

    /**
     * Returns null when ctx is null or the package lookup fails.
     */
    private static String getVersionName(Context ctx) {
        String verName = null;

        if (ctx != null) {
            try {
                PackageManager pm = ctx.getPackageManager();
                verName = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return verName;
    }

    /**
     * Query the device id.
     */
    public static String getDeviceId2(Context ctx) {
        // Expects a non-null ctx; a null id from TelephonyManager becomes "" so callers always get
        // a string.
        String deviceId = ((TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        if (deviceId == null) {
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * Left-pads the device id with '0' to 32 characters, e.g. a 15-character id gets 17 zeros in
     * front. An id of 32 or more characters is returned unchanged because the loop then does not
     * run.
     */
    public static String getPaddedDeviceId(Context ctx) {
        if (ctx == null) {
            return null;
        }

        String deviceId = getDeviceId2(ctx);
        int length = deviceId == null ? 0 : deviceId.length();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < 32 - length; ++i) {
            buffer.append('0');
        }

        if (deviceId != null) {
            buffer.append(deviceId);
        }

        return buffer.toString();
    }

    /**
     * Synchronized so concurrent first calls do not both create or read the channel file.
     */
    public synchronized static String getChannel(Context ctx) {
        if (channel == null || "0".equals(channel)) {
            channel = loadOrCreateChannel(ctx);
        }

        return channel;
    }

    /**
     * Loads the channel from Chanel.dat in the files dir, or creates that file
     * and saves the default channel from getCn() to it.
     */
    private static String loadOrCreateChannel(Context ctx) {
        // Stays "0" when there is no context or files dir, which keeps getChannel retrying on
        // later calls.
        String result = "0";
        if (ctx != null) {
            File dir = ctx.getFilesDir();
            if (dir != null) {
                String filePath = dir.getAbsolutePath() + File.separatorChar
                        + "Chanel.dat";
                File channelFile = new File(filePath);

                // File does not exist
                if (!channelFile.exists()) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(channelFile);
                    } catch (FileNotFoundException e) {
                        Logger.logException("KInfocCommon", e);
                        out = null;
                    }

                    // The returned channel is the asset value even if the file could not be opened
                    // or written, so the first run still reports it.
                    String defaultChannel = getCn();
                    byte[] fileByte = defaultChannel.getBytes();
                    result = new String(fileByte);
                    if (out != null) {
                        try {
                            out.write(fileByte, 0, fileByte.length);
                            out.flush();
                        } catch (IOException e) {
                            Logger.logException("KInfocCommon", e);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ioe) {
                                }
                            }
                        }
                    }
                } else { // File does exist
                    BufferedReader reader = null;

                    try {
                        reader = new BufferedReader(
                            new FileReader(channelFile));

                        // Only the first line is used; an empty file yields null, which getChannel
                        // treats as not loaded.
                        result = reader.readLine();

                    } catch (Exception ex) {
                        Logger.logException("KInfocCommon", ex);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ex) {
                                Logger.logException("KInfocCommon", ex);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads the first trimmed line of the "cn" asset on every call, with no caching. A missing,
     * empty or unreadable asset gives "0".
     */
    public static String getCn() {
        String channel = null;
        try {
            channel = readAssetLine("cn");
            if (TextUtils.isEmpty(channel)) {
                channel = "0";
            }
        } catch (Exception e) {
            // ignore
            channel = "0";
        }

        return channel;
    }

    public static byte[] getCnBytes() {
        return getCn().getBytes();
    }

    /**
     * Builds a DeviceProfile from the app version, channel, device id and android.os.Build. The
     * statusCode and flag fields are fixed at "0" and "false".
     */
    static DeviceProfile collectDeviceInfo(Context context) {
        DeviceProfile device = new DeviceProfile();

        device.versionCode = getVersionCode(context);
        device.versionName = getVersionName(context);
        device.channel = getChannel(context);
        device.statusCode = String.valueOf(0);
        device.flag = String.valueOf(false);
        device.deviceId = DeviceInfo2.getDeviceId2(context);

        device.board = Build.BOARD;

        // Fields behind the FROYO check keep whatever default DeviceProfile gives them on older
        // API levels.
        if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
            device.bootloader = Build.BOOTLOADER;
        }

        device.brand = Build.BRAND;

        device.cpuAbi = Build.CPU_ABI;

        if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
            device.cpuAbi2 = Build.CPU_ABI2;
        }

        device.device = Build.DEVICE;

        device.display = Build.DISPLAY;

        device.fingerprint = Build.FINGERPRINT;

        if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
            device.hardware = Build.HARDWARE;
        }

        device.host = Build.HOST;

        device.buildId = Build.ID;

        device.manufacturer = Build.MANUFACTURER;

        device.model = Build.MODEL;

        device.product = Build.PRODUCT;

        if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
            device.radio = Build.RADIO;
        }

        device.tags = Build.TAGS;

        device.type = Build.TYPE;

        device.user = Build.USER;

        device.codename = Build.VERSION.CODENAME;

        device.incremental = Build.VERSION.INCREMENTAL;

        device.release = Build.VERSION.RELEASE;

        device.sdk = Build.VERSION.SDK;

        device.sdkInt = Build.VERSION.SDK_INT;
        return device;
    }

    /**
     * 获取 android id ， 设备唯一标识之一.
     */
    public static String getAndroidId() {
        // Returns "" when the shared context is not set or the settings lookup throws.
        String result = "";
        Context context = CommonHolder.getInstance().getContext();
        if (context == null) {
            return result;
        }
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**
     * 获取渠道号2.
     */
    public static String getCn2() {
        // The "0" fallback is non-empty too, so after the first call the asset is never read
        // again.
        if (!TextUtils.isEmpty(cn2)) {
            return cn2;
        }

        cn2 = readAssetLine("cn2");
        if (TextUtils.isEmpty(cn2)) {
            cn2 = "0";
        }

        return cn2;
    }

    public static int getProdId() {
        return 1;
    }

    /**
     * @return mcc
     */
    public static int getMcc() {
        // Takes the first three digits of the SIM operator string, e.g. "12345" gives 123. Returns
        // 0 when there is no shared context or the operator string is shorter than three
        // characters.
        int mccInt = 0;

        Context context = CommonHolder.getInstance().getContext();
        if (context == null) {
            return 0;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        String mcc = manager.getSimOperator();
        if (mcc != null && mcc.length() >= 3) {
            mccInt = Integer.valueOf(mcc.substring(0, 3)).intValue();
        }

        return mccInt;
    }

    /**
     * @return 用户语言
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * 获取手机的mac地址
     */
    public static String getMacAddress(Context context) {
        // Expects a non-null context and gives "" when there is no Wi-Fi connection info. Only a
        // null MAC from WifiInfo triggers the shell fallback. Any result is trimmed and
        // upper-cased, e.g. " aa:bb:cc:00:11:22" becomes "AA:BB:CC:00:11:22".
        String result = "";

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        if (wifiInfo != null) {
            result = wifiInfo.getMacAddress();
        } else {
            result = "";
        }

        if (result == null) {
            result = readWlanMacAddress();
        }

        if (result != null) {
            result = result.trim().toUpperCase();
        }

        return result;
    }

    /**
     * Runs cat on the wlan0 sysfs address file and returns the first output line, trimmed. Returns
     * null when the command fails or prints nothing; the reader is closed and the process
     * destroyed in every case.
     */
    private static String readWlanMacAddress() {
        String WifiAddress = null;
        Process pp = null;
        LineNumberReader input = null;
        try {
            String line = "";
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // Because line starts as "", the loop runs at least once; it stops at the first
            // non-null line or at end of output.
            for (; null != line;) {
                line = input.readLine();
                if (line != null) {
                    WifiAddress = line.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(input);
            if (pp != null) {
                pp.destroy();
            }
        }
        return WifiAddress;
    }

    /**
     * @return api level
     */
    public static int getApiLevel() {
        return DeviceInfo.getSdkVersion();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSerial() {
        return DeviceInfo.getSerialNumber();
    }

    /**
     * Returns the first line of the named asset, trimmed, using the CommonHolder context. Gives
     * null when the context is unset, the asset cannot be opened (this is logged), or the asset is
     * empty.
     */
    private static String readAssetLine(String fileName) {
        Context ctx = CommonHolder.getInstance().getContext();
        if (ctx == null) {
            return null;
        }

        AssetManager assetMgr = ctx.getAssets();

        InputStream stream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        String channelFound = null;
        try {
            stream = assetMgr.open(fileName);
            if (stream == null) {
                return null;
            }
            streamReader = new InputStreamReader(stream);
            reader = new BufferedReader(streamReader);
            channelFound = reader.readLine();
            if (channelFound != null) {
                channelFound = channelFound.trim();
            }
        } catch (Exception e) {
            Logger.error("KInfocCommon", "[readAssetsFileLineString] error while open file => " + fileName);
        } finally {
            // Closes from the outermost wrapper inward; closeQuietly ignores nulls and any error
            // from closing an already closed stream.
            closeQuietly(reader);
            closeQuietly(streamReader);
            closeQuietly(stream);
        }

        return channelFound;
    }

    /**
     * Swallows every exception from close, so cleanup in finally blocks cannot replace the
     * caller's result.
     */
    private static void closeQuietly(Closeable clo) {
        if (clo == null) {
            return;
        }

        try {
            clo.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
