/*
 * Computes MD5 digests as lowercase-or-uppercase hex per StringUtils.bytesToHex, either for a
 * regular file or for an input stream, reading 1024 bytes at a time into a MessageDigest.
 */
package com.drarivik.common.kinfoc;

import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * MD5计算类
 *
 */
public final class Md5Util {


	/**
	 * Returns null when the path is not a regular file or when hashing fails, since any failure is
	 * logged and swallowed; only closing the stream can throw to the caller.
	 */
	public static String md5OfFile(File file) throws IOException {
		String result = null;
		if (file.isFile()) {
			byte[] buffer = new byte[1024];
			int len;
			FileInputStream in = null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);

				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}

				result = StringUtils.bytesToHex(digest.digest());
			} catch (Exception e) {
				Logger.logException("Md5Util", e);
			} finally {
				if (in != null)
					in.close();
			}
		}

		return result;
	}

	/**
	 * Reads until read returns 0 or -1, then closes the caller's stream; a null stream yields an
	 * empty string rather than null.
	 */
	public static String md5OfStream(InputStream in)
			throws IOException, NoSuchAlgorithmException {

		if (null != in) {
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}

			String result = StringUtils.bytesToHex(digest.digest());
			in.close();
			return result;
		} else
			return "";
	}
}
