package com.drarivik.transfer.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Texts shown for sizes, speeds and durations, plus small string helpers.
 */
public class FormatUtils {
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	/** 512 gives "512 B", 1536 gives "1.50 KB". */
	public static String formatSize(double size) {
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			return String.format(Locale.US, "%d %s", (long) size, UNITS[0]);
		}
		return String.format(Locale.US, "%.2f %s", size, UNITS[unit]);
	}

	public static String formatFileSize(long size) {
		return formatSize(size);
	}

	public static String formatSpeed(double bytesPerSecond) {
		return formatSize(bytesPerSecond);
	}

	/** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String formatTime(long millis) {
		long seconds = millis / 1000;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static String formatDuration(long millis) {
		return formatTime(millis);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Reads the stream to its end as UTF-8 text; the caller closes it. */
	public static String streamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
