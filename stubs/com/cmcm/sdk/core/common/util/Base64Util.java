package com.cmcm.sdk.core.common.util;

import android.util.Base64;

/**
 * Stand-in for the CM SDK's Base64 helper: encodes a string's UTF-8 bytes without line breaks.
 */
public final class Base64Util {
	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
