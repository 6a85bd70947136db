/*
 * Converts epoch milliseconds to whole days.
 */
package com.drarivik.transfer.transfer.utils;

import com.drarivik.transfer.common.utils.log.Logger;

public class TimeUtil {
	public static long toDayNumber(long time) {

		try {
			// Divides by 86,400,000 ms and truncates partial days; for example, 172,800,000 gives
			// 2.
			return time / (24 * 3600 * 1000);
		} catch (Exception e) {
			Logger.d("TimeUtil", "[getDayFrom1970] Error=" + e.getMessage());
			return 0;
		}
	}

}
