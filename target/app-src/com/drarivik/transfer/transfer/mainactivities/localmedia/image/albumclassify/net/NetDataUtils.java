package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class NetDataUtils {
    private static final int UUID_LENGTH = 32;

    /**
     * Never returns null. A missing service, a null device id or any exception, such as a
     * SecurityException, gives "".
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = null;
        String szImei = "";
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            szImei = tm.getDeviceId();
            if (szImei == null) {
                szImei = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            szImei = "";
        }
        return szImei;
    }

    /**
     * Left-pads the IMEI with '0' to 32 characters: a 15-digit IMEI gets 17 zeros, and an empty
     * one gives 32 zeros. An IMEI over 32 characters is returned unpadded. A null context returns
     * null.
     */
    public static String getUUID(Context context) {
        if (context == null) {
            return null;
        }
        String szImei = getIMEI(context);
        int fillLength = 0;
        if (szImei != null) {
            fillLength = UUID_LENGTH - szImei.length();
        } else {
            fillLength = UUID_LENGTH;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fillLength; i++) {
            builder.append('0');
        }
        if (szImei != null) {
            builder.append(szImei);
        }
        return builder.toString();
    }

    public static String getResponseString(byte[] data, String encoder) {
        // Null data or an unsupported charset name gives null.
        String strResponse = null;
        if (data != null) {
            try {
                strResponse = new String(data, encoder);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return strResponse;
    }

    public static long CaculateCRC32(byte[] bBuffer) {
        // The checksum is unsigned 32-bit, held in a long from 0 to 2^32 - 1.
        CRC32 objCRCEntry = new CRC32();
        objCRCEntry.update(bBuffer);
        return objCRCEntry.getValue();
    }

}
