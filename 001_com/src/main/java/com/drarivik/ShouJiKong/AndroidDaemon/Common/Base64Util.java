package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of a UTF-8 string on one line, as the proxy's Basic authorization header takes it.
 */
public class Base64Util {
	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
		}
	}
}
