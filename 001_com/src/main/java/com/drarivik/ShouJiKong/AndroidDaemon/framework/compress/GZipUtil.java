/*
 * Gzip-compresses and gunzips a slice of a byte array entirely in memory. Both methods check the
 * slice bounds first and return null for a bad slice instead of throwing. Stream errors come out
 * as IOException, which CompressMgr catches.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.compress;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GZipUtil {

	/**
	 * Returns null when data is null, offset is negative, dataLen is not positive, or offset +
	 * dataLen runs past the end of data.
	 */
	public static byte[] compress(byte[] data, int offset, int dataLen)
			throws IOException {
		byte[] ret = null;

		if (data == null || offset < 0 || dataLen <= 0 || data.length < offset + dataLen) {
			return ret;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The second argument is the stream's internal buffer size, set here to the slice length.
		GZIPOutputStream gzip = new GZIPOutputStream(out, dataLen);
		gzip.write(data, offset, dataLen);
		// finish() writes the remaining compressed data and the gzip trailer, so toByteArray()
		// below gets a complete stream.
		gzip.finish();
		gzip.close();
		ret = out.toByteArray();
		out.close();
		return ret;
	}

	public static byte[] decompress(byte[] data, int offset, int dataLen)
			throws IOException {

		byte[] bContent = null;
		byte[] bcontent = data;
		// Unlike compress, this allows a zero dataLen, but an empty array fails the length >
		// offset test. For example, length 10 with offset 2 passes for dataLen 8 and fails for
		// dataLen 9.
		if (bcontent != null && bcontent.length > offset
				&& bcontent.length >= offset + dataLen) {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(
					bcontent, offset, dataLen);
			// The constructor reads the gzip header, so a slice that is not gzip data throws
			// IOException here, before the try block.
			GZIPInputStream gzipInputStream = new GZIPInputStream(byteStream);
			try {
			DataInputStream dataInputStream = new DataInputStream(
					gzipInputStream);
			ByteArrayOutputStream ret = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;

			// Copies the inflated data in 1024-byte chunks until read returns -1 at end of stream.
			while ((count = dataInputStream.read(buffer, 0, 1024)) != -1) {
				ret.write(buffer, 0, count);
			}

			ret.flush();
			bContent = ret.toByteArray();
			ret.close();
			dataInputStream.close();
			gzipInputStream.close();
			byteStream.close();
			System.gc();
			} finally {
				gzipInputStream.close();
			}
		} else {
			if (bcontent == null){
				Logger.warn("GZipUtil", "unGZip null == bContent" + " offset:" + offset + " len:" + dataLen);
			} else {
				Logger.warn("GZipUtil", "unGZip bContent length:" + bcontent.length + " offset:" + offset + " len:" + dataLen);
			}
		}

		return bContent;
	}
}
