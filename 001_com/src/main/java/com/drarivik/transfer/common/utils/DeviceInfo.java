/*
 * Static getters read device identity and storage figures from Android build fields, the telephony
 * service, USB sysfs files and the external storage file system. The methods share no state and
 * can be called in any order. When a source is missing or fails, most string getters return an
 * empty string instead of throwing.
 */
package com.drarivik.transfer.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * define device information.
 * 
 * 获取设备信息的工具类
 */
final public class DeviceInfo {


	public static String getBrand() {
	return android.os.Build.BRAND;
	}

	public static String getModel() {
	return android.os.Build.MODEL;
	}

	public static String getManufacturer() {
	return android.os.Build.MANUFACTURER;
	}
	
	/**
	 * Returns an empty string when context is null or the telephony service is absent. Any
	 * exception, such as a denied permission, is printed and leaves the empty string. Otherwise
	 * the result is whatever getDeviceId returns, which may be null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					deviceId = tm.getDeviceId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * Reads only the first line of the sysfs idProduct file. A missing file or an empty first line
	 * leaves the empty string, and a read error is printed.
	 */
	public static String getUsbProductId() {
		String productID = "";
		File file = new File("/sys/class/android_usb/android0/idProduct");
		if (file != null && file.exists()) {
			try {
				FileReader fr = new FileReader(
						"/sys/class/android_usb/android0/idProduct");
				BufferedReader br = new BufferedReader(fr, 8192);
				String productId = br.readLine();
				if (productId != null && productId.length() > 0) {
					productID = productId;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException ex) {

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return productID;
	}

	/**
	 * Works the same way as getUsbProductId, but for the idVendor file.
	 */
	public static String getUsbVendorId() {
		String vendorID = "";
		File file = new File("/sys/class/android_usb/android0/idVendor");
		if (file != null && file.exists()) {
			try {
				FileReader fr = new FileReader(
						"/sys/class/android_usb/android0/idVendor");
				BufferedReader br = new BufferedReader(fr, 8192);
				String venderId = br.readLine();
				if (venderId != null && venderId.length() > 0) {
					vendorID = venderId;
				}
				br.close();
				fr.close();
			} catch (FileNotFoundException ex) {

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return vendorID;
	}
	
	/**
	 * Any failure reaching the hidden SystemProperties class is swallowed and gives an empty
	 * string. If ro.serialno is unset, the supplied default "unknown" is returned. Before API 9
	 * the result stays empty.
	 */
	public static String getSerialNumber() {
		String serialNumber = "";

		try {
			// for Android >= 2.3.x.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				serialNumber = android.os.SystemProperties.get(
						"ro.serialno", "unknown");
			} else {
				serialNumber = "";
			}
		} catch (Exception ex) {
			// just ignore...
		}

		return serialNumber;
	}
	
	/**
	 * Left-pads the subscriber ID with '0' to 20 characters. A 15-digit ID gets 5 zeros, and a
	 * null ID gives twenty zeros. An ID of 20 or more characters is returned unchanged because the
	 * loop never runs.
	 */
	public static String getSubscriberId2(Context context) {
		if (context == null)
			return "";

		String subId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).
					getSubscriberId();
		int len = subId == null ? 0 : subId.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 20 - len; i++) {
			sb.append('0');
		}
		if (subId != null) {
			sb.append(subId);
		}
		return sb.toString();
	}
	/**
	 * The block size is widened to long before the multiplication, so 2,000,000 free blocks of
	 * 4096 bytes gives 8,192,000,000 without int overflow.
	 */
	@SuppressWarnings("deprecation")
    public static long getAvailableStorage() {
        File file = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(file.getPath());
        long blocSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blocSize;
    }
}
