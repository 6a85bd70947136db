/*
 * Writes files into a new zip archive, one entry per existing file, each named by its bare file
 * name.
 */
package com.drarivik.ShouJiKongService.crash;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩类
 */
public class ZipUtil {
	/**
	 * 压缩文件成zip包
	 * @return 压缩成功返回true，反之false
	 */
	@SuppressWarnings("resource")
	public static boolean zipFiles(File[] files, File zipFile) {
		boolean ret = false;
		ZipOutputStream out = null;
		FileInputStream inStream = null;
		try {
			int len = 0;
			byte[] buffer = new byte[1204];
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			for (File f : files) {
				// Missing files are skipped silently, so success does not mean every file was
				// included; two files with the same name make putNextEntry throw, which returns
				// false.
				if(f.exists()) {
					inStream = new FileInputStream(f);
					out.putNextEntry(new ZipEntry(f.getName()));
					while ((len = inStream.read(buffer, 0, buffer.length)) > 0)
						out.write(buffer, 0, len);
					inStream.close();
				}
			}
			out.flush();
			out.close();
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing again in finally releases the streams when an IOException interrupted the
			// loop.
			closeQuietly(inStream);
			closeQuietly(out);
		}
		return ret;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
