/*
 * Static string helpers: blank checks, slash collapsing, MD5 hex digests, newline handling,
 * megabyte rounding, weekday and month-day labels, timestamp parsing and URL-derived image cache
 * keys. Label methods read DaemonApplication.mContext, and parseTimestamp shares one
 * SimpleDateFormat guarded by its own lock.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.ArrayRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 字符处理辅助类 */

public final class StringUtil {
	public static boolean isBlank(String str) {
		// trim() strips chars at or below a space, so whitespace-only strings count as blank.
		return str == null || str.trim().length() < 1;
	}

	public static boolean isEqual(String str1, String str2) {
		return str1 == str2 || (str1 != null && str1.equals(str2));
	}

	public static String stripDoubleSlashes(String text) {
		if (text == null)
			return "";
		StringBuffer buffer = new StringBuffer(text);
		int iStart = buffer.indexOf("//") + 2;
		int idx = buffer.indexOf("//", iStart);
		while (idx != -1) {
			buffer.deleteCharAt(idx);
			idx = buffer.indexOf("//", idx);
		}
		return buffer.toString();
	}

	public static String md5OfChars(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			if (str == null)
				return "";

			char[] chars = str.toCharArray();
			byte[] bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				// The cast keeps only the low 8 bits of each char.
				bytes[i] = (byte) chars[i];
			}

			byte[] md5Bytes = messageDigest.digest(bytes);
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				// Masking maps negative bytes to 0–255; values under 16 get a leading zero, giving
				// two hex digits per byte.
				int val = ((int) md5Bytes[i]) & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			Logger.error("StringUtil", e);
		}
		return "";
	}

	public static String md5(String s) {
		if (s == null)
			return "";

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			String md5Str = toHex(messageDigest);

			return md5Str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String toHex(byte[] bytes) {
		// Null or empty input yields null, not an empty string.
		if (bytes == null || bytes.length < 1) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() < 2) {
				sb.append("0");
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static boolean containsHtmlTag(String str) {
		// Needs at least one non-> char between the brackets, so <> alone does not match.
		Pattern pattern = Pattern.compile("<[^>]+>");
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}

	public static String newlineToBr(String str) {
		String res = str;
		if (str.indexOf("\n") != -1) {
			// Pairs are replaced first so a \n\r pair becomes one <br/> without a stray \r left
			// behind.
			res = str.replaceAll("\n\r", "<br/>");
			res = res.replaceAll("\n", "<br/>");
		}
		return res;
	}

	public static String removeNewlines(String str) {
		String res = str;
		if (str.indexOf("\n") != -1) {
			res = str.replaceAll("\n\r", "");
			res = res.replaceAll("\n", "");
		}
		return res;
	}

	public static double bytesToMb(double bytes) {
		double mb = 0;
		if (bytes > 0) {
			// Rounds to one decimal: 1572864 bytes gives 1.5. Positive sizes that round to zero,
			// such as 20000 bytes, report 0.1 instead.
			mb = Math.round(bytes / (1024 * 1024) * 10) / 10.0;
			if (mb <= 0) {
				mb = 0.1;
			}
		}
		return mb;
	}

	public static String getWeekdayName(Date date) {
		String weekName = "";
		if (DaemonApplication.mContext != null) {
			String[] weekNames = DaemonApplication.mContext.getResources()
					.getStringArray(ArrayRes.week_names);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// DAY_OF_WEEK runs 1 (Sunday) to 7, so week_names index 0 is Sunday.
			int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
			weekday = weekday < 0 ? 0 : weekday;
			weekName = weekNames[weekday];
		}

		return weekName;
	}

	public static String formatMonthDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		return String.format(DaemonApplication.mContext.getResources()
				.getString(StringRes.month_day_format), month, day);
	}

	/** 日期转时间戳 **/
	public static long parseTimestamp(String dateStr) {
		long timestamp = 0;
		if (dateStr != null) {
			try {
				Date date = null;
				// SimpleDateFormat is not thread-safe, so the lazy time-zone setup and the parse
				// share its lock; input is read as GMT+08:00, and null or unparseable input
				// returns 0.
				synchronized (dateFormat) {
					if (timeZone == null) {
						timeZone = TimeZone.getTimeZone("GMT+08:00");
						dateFormat.setTimeZone(timeZone);
					}
					date = dateFormat.parse(dateStr);
				}
				if (date != null) {
					timestamp = date.getTime();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return timestamp;
	}

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	private static TimeZone timeZone = null;

	/** 计算字符串的hash值，等同于String.hashCode() **/
	public static int javaStringHash(String key) {
		if (key == null)
			return 0;

		int hash = 0, index = 0;
		while (index < key.length()) {
			// Same recurrence as String.hashCode, int overflow included: "ab" gives 97*31+98 =
			// 3105.
			hash = hash * 31 + key.charAt(index++);
		}

		return hash;
	}

	/** 提取url末尾的两段路径 **/
	private static String extractUrlSegment(String url) {
		String retValue = null;
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("/")) {
				int lastLen = url.lastIndexOf("/") - 1;
				if (lastLen >= 0) {
					String lastSegment = url.substring(0, lastLen);
					if (!TextUtils.isEmpty(lastSegment)
							&& lastSegment.contains("/")) {
						retValue = url.substring(
								lastSegment.lastIndexOf("/") + 1, url.length());
					}
				}
			}

			if (TextUtils.isEmpty(retValue)) {
				retValue = url;
			}
		}
		return retValue;
	}

	/** 获得img url对应的缓存密钥，用于数据缓存 **/
	public static String urlToImageKey(String imageUrl) {
		// Only checked when assertions are enabled; otherwise an empty url gives a null segment,
		// hash 0 and key "0".
		assert !TextUtils.isEmpty(imageUrl) : "param imageUrl is empty!";
		String extractId = extractUrlSegment(imageUrl);
		return String.valueOf(javaStringHash(extractId));
	}
}
