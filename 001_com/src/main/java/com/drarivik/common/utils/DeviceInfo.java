/*
 * Static helpers that report facts about the running device: the app's version code, the API level
 * and a matching Android version label, telephony identifiers, USB product and vendor IDs read
 * from sysfs, and the serial number property. For the cases they check, the methods fall back to a
 * default such as 0 or an empty string, so callers still get a value on devices that lack the
 * underlying source. The methods share no state and can be called in any order.
 */
package com.drarivik.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class DeviceInfo {
    public static int getVersionCode(Context context) {
        // Delegates to PackageUtils.getPackageInfo4, which returns null for a null context or a
        // failed lookup; in that case the version code is 0.
        PackageInfo packageInfo = PackageUtils.getPackageInfo4(context);
        return (packageInfo != null) ? packageInfo.versionCode : 0;
    }

    public static int getSdkVersion() {
        // Starts at 0 so that a failure reading SDK_INT leaves 0 as the result.
        int sdkVersion = 0;

        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception ce) {

        }

        return sdkVersion;
    }

    public static String getAndroidVersionName() {
        String ret = "";

        try {
            // Maps API levels 1 through 20 to a version label, and several labels name a point
            // release (JELLY_BEAN gives "4.1.2"). Any other level, such as 21 and later, falls to
            // the default and gives ">4.4".
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.BASE:
                    ret = "1.0";
                    break;
                case Build.VERSION_CODES.BASE_1_1:
                    ret = "1.1";
                    break;
                case Build.VERSION_CODES.CUPCAKE:
                    ret = "1.5";
                    break;
                case Build.VERSION_CODES.DONUT:
                    ret = "1.6";
                    break;
                case Build.VERSION_CODES.ECLAIR:
                    ret = "2.0";
                    break;
                case Build.VERSION_CODES.ECLAIR_0_1:
                    ret = "2.0.1";
                    break;
                case Build.VERSION_CODES.ECLAIR_MR1:
                    ret = "2.1";
                    break;
                case Build.VERSION_CODES.FROYO:
                    ret = "2.2";
                    break;
                case Build.VERSION_CODES.GINGERBREAD:
                    ret = "2.3";
                    break;
                case Build.VERSION_CODES.GINGERBREAD_MR1:
                    ret = "2.3.3";
                    break;
                case Build.VERSION_CODES.HONEYCOMB:
                    ret = "3.0";
                    break;
                case Build.VERSION_CODES.HONEYCOMB_MR1:
                    ret = "3.1";
                    break;
                case Build.VERSION_CODES.HONEYCOMB_MR2:
                    ret = "3.2";
                    break;
                case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                    ret = "4.0";
                    break;
                case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                    ret = "4.0.3";
                    break;
                case Build.VERSION_CODES.JELLY_BEAN:
                    ret = "4.1.2";
                    break;
                case Build.VERSION_CODES.JELLY_BEAN_MR1:
                    ret = "4.2.2";
                    break;
                case Build.VERSION_CODES.JELLY_BEAN_MR2:
                    ret = "4.3";
                    break;
                case Build.VERSION_CODES.KITKAT:
                    ret = "4.4";
                    break;
                case Build.VERSION_CODES.KITKAT_WATCH:
                    ret = "4.4W";
                    break;
                default:
                    ret = ">4.4";
            }

        } catch (Exception ce) {

        }

        return ret;
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        // A null context yields an empty string without touching any service.
        if (context == null) return deviceId;

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // When the service is present, the platform call may itself return null, and that null is
        // passed back as is.
        deviceId = (telephonyManager != null) ? telephonyManager.getDeviceId() : "";

        return deviceId;
    }

    public static String getUsbProductId() {
        String pid = "";

        // Reads the USB gadget's product ID from sysfs; if the file is missing, the result is an
        // empty string.
        File file = new File("/sys/class/android_usb/android0/idProduct");
        if (!file.exists())
            return pid;

        try {
            FileReader fr = new FileReader("/sys/class/android_usb/android0/idProduct");
            BufferedReader br = new BufferedReader(fr, 8192);

            // Only the first line is used, and a null or empty line keeps the empty default.
            String product_id = br.readLine();
            if (null != product_id && product_id.length() > 0) {
                pid = product_id;
            }
            br.close();
            fr.close();

        } catch (FileNotFoundException fne) {

        } catch (IOException ioe) {
            // Other read errors are printed, and the empty string is returned.
            ioe.printStackTrace();
        }

        return pid;
    }

    public static String getUsbVendorId() {
        String vid = "";

        // Follows the same pattern as getUsbProductId but reads the vendor ID file instead.
        File file = new File("/sys/class/android_usb/android0/idVendor");
        if (!file.exists()) return vid;

        try {
            FileReader fr = new FileReader("/sys/class/android_usb/android0/idVendor");
            BufferedReader br = new BufferedReader(fr, 8192);
            String vendor_id = br.readLine();
            if (vendor_id != null && vendor_id.length() > 0) {
                vid = vendor_id;
            }

            br.close();
            fr.close();

        } catch (FileNotFoundException fne) {

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return vid;
    }

    public static String getSerialNumber() {
        String sn = "";

        try {
            // Below Gingerbread the property is not read, and the result stays empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                sn = "";
            } else {
                // Reads the ro.serialno system property through the hidden SystemProperties API;
                // when the property is unset, the result is "unknown".
                sn = SystemProperties.get("ro.serialno", "unknown");
            }
        } catch (Exception ce) {

        }

        return sn;
    }

    public static String getSubscriberIdPadded(Context context) {
        if (context == null) return "";

        // Left-pads the subscriber ID with '0' to 20 characters. For example, "12345" becomes
        // fifteen zeros followed by "12345", and a null ID becomes twenty zeros.
        final int TARGET_LEN = 20;
        String subId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSubscriberId();

        int origLen = (subId != null) ? subId.length() : 0;
        StringBuilder sb = new StringBuilder();
        // An ID of 20 or more characters gets no padding, because the loop bound is then zero or
        // negative, so it is returned unchanged.
        for (int i = 0; i < (TARGET_LEN - origLen); i++) sb.append('0');
        if (subId != null) sb.append(subId);

        return sb.toString();
    }
}
