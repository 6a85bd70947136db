/*
 * Queries the screen-unlock table for one day's record, that day's unlock count, or today's hourly
 * rows folded into six four-hour buckets. Each query uses its result only when the database call
 * yields a HashMap. Otherwise the record methods return null, the count returns 0 and the buckets
 * stay empty.
 */
package com.drarivik.ShouJiKong.AppTime.report;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockQuery;

import java.util.HashMap;

public class ScreenUnlockHelper {

	public static ScreenUnlockData queryUnlockData(Long date) {
		ScreenUnlockQuery query = new ScreenUnlockQuery();
		query.setStartDate(date);
		query.setEndDate(date);
		Object obj = DbInvokeManager.getInstance()
				.runSql(
						"ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_BY_PARAM",
						query, SQLType.QUERY,
						"TABLE_NAME_SCREEN_UNLOCK_DATA");
		if (obj instanceof HashMap) {
			HashMap<Long, ScreenUnlockData> lstResult = (HashMap<Long, ScreenUnlockData>) obj;
			if (lstResult.size() > 0) {
				// The map is keyed by the date asked for; a map without that date gives null.
				return lstResult.get(date);
			}
		}
		return null;
	}

	public static int getUnlockCount(Long date) {
		ScreenUnlockData data = queryUnlockData(date);
		return (data != null) ? data.getUnlockCount() : 0;
	}

	public static int[] getHourlyUnlocks() {
		long currDate = DateUtils.todayAsLong();
		// Six buckets of four hours each; all stay zero when the query yields nothing.
		int[] buckets = new int[6];
		HashMap<Long, ScreenUnlockData> unlockDetail = queryHourlyDetail(Long.valueOf(currDate), 0, 23);
		if(unlockDetail != null){
			for (ScreenUnlockData unlockData : unlockDetail.values()) {
				int hour = unlockData.getUnlockHour();
				// An unlock in hour 9 falls in 8 to 11 and adds to buckets[2]; hours outside 0 to
				// 23 are dropped.
				if(hour >= 0 && hour <=3){
					buckets[0] += unlockData.getUnlockCount();
				}else if(hour >= 4 && hour <=7){
					buckets[1] += unlockData.getUnlockCount();
				}else if(hour >= 8 && hour <=11){
					buckets[2] += unlockData.getUnlockCount();
				}else if(hour >= 12 && hour <=15){
					buckets[3] += unlockData.getUnlockCount();
				}else if(hour >= 16 && hour <=19){
					buckets[4] += unlockData.getUnlockCount();
				}else if(hour >= 20 && hour <=23){
					buckets[5] += unlockData.getUnlockCount();
				}
			}
		}
		return buckets;
	}

	public static HashMap<Long, ScreenUnlockData> queryHourlyDetail(
			Long date, int startHour, int endHour) {
		ScreenUnlockQuery query = new ScreenUnlockQuery();
		// This sets one date and an hour range rather than a date span, and returns the whole map
		// as the query built it.
		query.setDate(date);
		query.setStartHour(startHour);
		query.setEndHour(endHour);
		Object obj = DbInvokeManager.getInstance().runSql(
				"ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_DETAIL_BY_PARAM",
				query, SQLType.QUERY,
				"TABLE_NAME_SCREEN_UNLOCK_DATA");
		if (obj instanceof HashMap) {
			return (HashMap<Long, ScreenUnlockData>) obj;
		}
		return null;
	}

}
