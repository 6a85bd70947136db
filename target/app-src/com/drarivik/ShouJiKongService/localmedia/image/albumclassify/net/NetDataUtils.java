package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class NetDataUtils {
	
	private static final int UUID_LENGTH = 32;
	/**
	 * Returns the unsigned 32-bit checksum in a long, from 0 to 4294967295.
	 */
	public static long CaculateCRC32(byte[] data) {
		CRC32 tmpCRC = new CRC32();
		tmpCRC.update(data);
		return tmpCRC.getValue();
	}

	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
		String IMEI = telephonyManager.getDeviceId();
		// A missing device id becomes the empty string.
		if (IMEI == null) {
			IMEI = "";
		}
		return IMEI;
	}

	public static String getUUID(Context context) {
		if (context == null) {
			return null;
		}
		String imei = getIMEI(context);
		int imeiLength = 0;
		if (imei != null) {
			imeiLength = imei.length();
		}
		StringBuilder uuidBulider = new StringBuilder();
		// Left-pads with '0' to 32 characters, so a 15-digit IMEI gets 17 zeros. An IMEI longer
		// than 32 is kept unpadded.
		for (int i = 0; i < UUID_LENGTH - imeiLength; i++) {
			uuidBulider.append('0');
		}
		if (imei != null) {
			uuidBulider.append(imei);
		}
		return uuidBulider.toString();
	}
	
	public static String getResponseString(byte[] data, String charsetName) {
		String stringResult = null;
		if (data != null) {
			try {
				stringResult = new String(data, charsetName);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return stringResult;
	}
}
