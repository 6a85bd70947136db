/*
 * Wraps GZipUtil so callers get a byte array or null instead of an IOException. compress drops the
 * exception silently, while decompress logs the decompressed length and any failure message.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.compress;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.io.IOException;

public final class CompressMgr {
	public static byte[] compress(byte[] data, int offset, int dataLen) {
		byte[] ret = null;
		try {
			ret = GZipUtil.compress(data, offset, dataLen);
		} catch (IOException ex) {
		}
		// A rejected slice and an IOException both end as null, so callers cannot tell them apart.
		return ret;
	}

	public static byte[] decompress(byte[] data, int offset, int dataLen) {
		byte[] ret = null;
		try {
			ret = GZipUtil.decompress(data, offset, dataLen);
			if (ret != null) {
				Logger.warn("CompressMgr",
						"gzip UnCompressStream ret:" + ret.length);
			}
		} catch (IOException e) {
			Logger.warn("CompressMgr", "gzip UnCompressStream ioException!"
					+ e.getMessage());
		}
		return ret;
	}
}
