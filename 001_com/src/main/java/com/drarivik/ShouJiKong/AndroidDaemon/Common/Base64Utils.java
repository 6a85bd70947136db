package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.util.Base64;

/**
 * Base64 text of raw bytes, with the line breaks of the standard encoder (PackageUtils strips
 * them before it hashes a signature).
 */
public class Base64Utils {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
