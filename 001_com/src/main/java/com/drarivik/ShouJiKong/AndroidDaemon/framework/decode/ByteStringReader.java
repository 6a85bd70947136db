/*
 * Reads consecutive UTF-8 strings of given byte lengths from one array, with a cursor that moves
 * past each string.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.decode;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.io.UnsupportedEncodingException;

public class ByteStringReader {
	private byte[] data;
	private int position;

	public ByteStringReader(byte[] data) {
		this.data = data;
		position = 0;
	}

	public String readString(int len) {
		String str = null;
		// A negative len, or one longer than the bytes left, returns null and leaves the cursor
		// unmoved. With 10 bytes at position 4, len 6 reads bytes 4 to 9 and len 7 fails.
		if (len >= 0 && data.length - position >= len) {
			position += len;
			try {
				str = new String(data, position - len, len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.logException("DecodeHelper", e);
				str = null;
			} catch (NoSuchMethodError e) {
				Logger.logException("DecodeHelper", e);
				str = null;
			}
		}
		return str;
	}
}
