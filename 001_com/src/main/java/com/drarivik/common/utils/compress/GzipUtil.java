/*
 * Gzip compression and decompression of byte arrays held wholly in memory. Both methods signal
 * failure by returning null instead of throwing, and decompress also logs the reason through
 * Logger.warn.
 */
package com.drarivik.common.utils.compress;

import com.drarivik.common.utils.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {

	/**
	 * Gzips the first size bytes. Returns null if the input is null, size is not positive, the
	 * input is shorter than size, or writing fails.
	 */
	public static byte[] compress(final byte[] bytesContent, final int size) {
		byte[] result = null;
		try {
			if (bytesContent == null || size <= 0 || bytesContent.length < size + 0)
				return null;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The second argument is the stream's internal buffer size, so the buffer grows with
			// the input length.
			GZIPOutputStream zos = new GZIPOutputStream(bos, size);
			zos.write(bytesContent, 0, size);
			// finish writes the remaining deflated data and the gzip trailer; taking bos's bytes
			// before this would give an incomplete stream.
			zos.finish();
			zos.close();
			result = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			result = null;
		}

		return result;
	}

	/**
	 * Inflates the gzip data held in the first len bytes and returns all of the output. Returns
	 * null for null or empty input, for input shorter than len, or on a read error such as data
	 * that is not gzip.
	 */
	public static byte[] decompress(final byte[] bytesContent, final int len) {
		byte[] Result = null;
		try {
			byte[] zip = null;
			int offset = 0;

			if (bytesContent == null || 0 >= bytesContent.length || bytesContent.length < len + offset) {
				if (bytesContent == null)
					Logger.warn("GZipUtil", "unGZip null == bContent offset:" + offset + " len:" + len);
				else
					Logger.warn("GZipUtil", "unGZip bContent length:" + bytesContent.length + " offset:" + offset
							+ " len:" + len);
				zip = null;
			} else {
				ByteArrayInputStream bis = new ByteArrayInputStream(bytesContent, offset, len);
				GZIPInputStream zis = new GZIPInputStream(bis);
				try {
				DataInputStream dis = new DataInputStream(zis);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] src = new byte[1024];
				int ret = 0;
				// Drains the stream in 1024-byte chunks until end of stream; for example, 3000
				// output bytes arrive as 1024, 1024 and 952.
				while ((ret = dis.read(src, 0, src.length)) != -1) {
					bos.write(src, 0, ret);
				}
				bos.flush();
				zip = bos.toByteArray();
				bos.close();

				dis.close();
				zis.close();
				bis.close();

				System.gc();
				} finally {
					zis.close();
				}
			}
			if (zip != null) {
				Logger.warn("CompressMgr", "gzip UnCompressStream ret:" + zip.length);
			}
			Result = zip;

		} catch (IOException e) {
			Result = null;
			Logger.warn("CompressMgr", "gzip UnCompressStream ioException!" + e.getMessage());
		}

		return Result;
	}
}
