package com.drarivik.common.utils.decode;

import com.drarivik.common.utils.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Reads sequentially from a byte array, advancing offset past each value read.
 */
public final class ByteReader {

	private byte[] bytes;

	private int offset;

	public ByteReader(byte[] stream) {
		bytes = stream;
		offset = 0;
	}

	public final String readString(int len) {
		String result = null;
		// A negative len or too few remaining bytes returns null and leaves offset unchanged.
		if (len >= 0 && (bytes.length - offset >= len)) {
			offset += len;
			try {
				result = new String(bytes, offset - len, len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.logException("DecodeHelper", e);
				result = null;
			}
		}
		return result;
	}
}
