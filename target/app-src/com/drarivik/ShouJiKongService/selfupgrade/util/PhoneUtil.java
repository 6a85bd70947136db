package com.drarivik.ShouJiKongService.selfupgrade.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 工具类，用于获取设备id，以及渠道的获取
 * 
 * 
 */
public class PhoneUtil {

    /**
     * 获取设备唯一标识码
     * 
     * @param context
     * @return
     */
    public static String getDeviceId2(Context context) {
        // Never returns null. A null id or any exception gives an empty string.
        String did = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            did = tm.getDeviceId();
            if (did == null) {
                did = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return did;
    }

    public static String getChannel(Context context) {
        // "0" means no channel was found. Missing metadata makes getInt return 0, and null
        // metaData throws and is caught. Either case falls through to the asset fallback.
        String channel = "0";
        try {
            channel = String.valueOf(context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getInt("channel"));
            if (TextUtils.isEmpty(channel)) {
                channel = "0";
            }
        } catch (Exception e) {
        }
        if ("0".equals(channel)) {
            try {
                // Fallback: the trimmed first line of the asset "cn". An empty or missing line
                // turns back into "0".
                channel = PhoneUtil.readAssetLine(context, "cn");
                if (TextUtils.isEmpty(channel)) {
                    channel = "0";
                }
            } catch (Exception e) {
            }
        }
        return channel;
    }
    /**
     * 读取一行内容
     * 
     * @param fileName
     * @return
     */
    private static String readAssetLine(Context context, String fileName) {
        // Returns null when the context is null, the asset cannot be opened, or the asset is
        // empty.
        String line = null;
        if (context != null) {
            AssetManager am = context.getAssets();
            InputStream is = null;
            InputStreamReader inps = null;
            BufferedReader reader = null;
            try {
                is = am.open(fileName);
                if (is != null) {
                    inps = new InputStreamReader(is);
                    reader = new BufferedReader(inps);
                    line = reader.readLine();
                    if (line != null) {
                        line = line.trim();
                    }
                }
            } catch (Exception e) {
                Logger.error("SelfUpgrade", "PhoneUtil->readAssetsFileLineString :" + fileName + " error");
            } finally {
                // Closed from the outermost wrapper inward. Closing a stream that is already
                // closed is harmless here because errors are ignored.
                closeQuietly(reader);
                closeQuietly(inps);
                closeQuietly(is);
            }
        }
        return line;
    }
    /**
     * 不抛出异常的方式关闭流。
     * 
     * @param closeable
     *            流对象
     */
     public static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                }
            }
        }
}
