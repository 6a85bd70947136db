package com.drarivik.ShouJiKong.AndroidDaemon.db;

/**
 * The active report's bookkeeping in the app's settings: when it was last sent, when the daily
 * count was last reset, and how many were sent since.
 */
public class ActiveReportStore {

	public static long getLastReportTime() {
		return AppConfig.getLong("active_report_time");
	}

	public static void setLastReportTime(long time) {
		AppConfig.setLong("active_report_time", time);
	}

	public static long getLastDailyReset() {
		return AppConfig.getLong("active_report_reset");
	}

	public static void setLastDailyReset(long time) {
		AppConfig.setLong("active_report_reset", time);
	}

	public static int getReportCount() {
		return AppConfig.getInt("active_report_count");
	}

	public static void setReportCount(int count) {
		AppConfig.setInt("active_report_count", count);
	}
}
