package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import java.util.Calendar;
import java.util.Locale;

public class DateUtil
{
	/**
	 * Compares the calendar date in the device's default time zone. The locale does not change the
	 * zone.
	 */
	public static boolean isSameDay(long millis1, long millis2)
	{
		Calendar c1 = Calendar.getInstance(Locale.CHINESE);
		c1.setTimeInMillis(millis1);
		Calendar c2 = Calendar.getInstance(Locale.CHINESE);
		c2.setTimeInMillis(millis2);
		
		return c1.get(Calendar.DATE) == c2.get(Calendar.DATE) 
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) 
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}
}
