package com.drarivik.ShouJiKong.AndroidDaemon.logic.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the usage statistics keep them: a day as the number yyyyMMdd (e.g. 20261216) or the
 * text "yyyy-MM-dd", today or some days from today, and durations in whole minutes.
 */
public final class DateUtils {

	private DateUtils() {
	}

	public static String formatDate(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	/** The date of millis in pattern, read as a number (pattern "yyyyMMdd" gives 20261216). */
	public static long formatDateAsLong(String pattern, long millis) {
		return Long.parseLong(formatDate(pattern, millis));
	}

	public static long todayAsLong() {
		return dayOffsetAsLong(0);
	}

	/** The day offset days from today (-1: yesterday) as yyyyMMdd. */
	public static long dayOffsetAsLong(int offset) {
		return formatDateAsLong("yyyyMMdd", dayOffset(offset));
	}

	/** The day offset days from today as "yyyy-MM-dd". */
	public static String dayOffsetAsString(int offset) {
		return formatDate("yyyy-MM-dd", dayOffset(offset));
	}

	/** Whole minutes of a duration in seconds (stored unlock times, run times / 1000). */
	public static int secondsToMinutes(long seconds) {
		return (int) (seconds / 60L);
	}

	public static int currentHourOfDay() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static boolean isToday(long millis) {
		return formatDateAsLong("yyyyMMdd", millis) == todayAsLong();
	}

	/** Whole days from millis to now. */
	public static int daysSince(long millis) {
		return (int) ((System.currentTimeMillis() - millis) / (24L * 60 * 60 * 1000));
	}

	private static long dayOffset(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return c.getTimeInMillis();
	}
}
