/*
 * Reads and writes trusted-device rows in the trust_device table, through the shared
 * HistoryDbHelper instance for the given Context. Saving first counts the rows that match the
 * identity, then updates them when there are any and inserts a new row when there are none.
 * Lookups by identity run on the calling thread. The full trusted list is loaded on a background
 * TrustDeviceQueryTask, which reads this object's context and listener fields and reports its
 * results through the listener.
 */
package com.drarivik.transfer.transfer.mainactivities.history.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.db.TrustDeviceTable;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

/**
 * 可信设备的数据处理
 * 
 */
public class TrustDeviceProcessor {

	/**
	 * Package-private so that TrustDeviceQueryTask can reach the database helper with it.
	 */
	Context context = null;

	/**
	 * TrustDeviceQueryTask reads this only at delivery time, so a listener set after
	 * queryTrustDevices but before the task ends still receives the results.
	 */
	TrustDeviceQueryListener listener = null;

	public TrustDeviceProcessor(Context context) {
		this.context = context;
	}

	public void setListener(TrustDeviceQueryListener listener) {
		this.listener = listener;
	}

	public void queryTrustDevices() {
		// A new task is built for each call because an Android AsyncTask can execute only once.
		TrustDeviceQueryTask task = new TrustDeviceQueryTask(this);
		task.execute();
	}

	/**
	 * 保存可信设备
	 */
	public static long saveTrustDevice(Context context, boolean isTrust,
			String identity, String mac, String devName, String devCategory,
			String devModel, long lastConnectTime, long popupIntervalTime,
			int popupAskTimes, int popupMaxTimes) {
		// countByIdentity returns 0 when its query fails, so a failed count sends this save down
		// the insert path.
		int rowNum = countByIdentity(context, identity);
		long result = -1;
		ContentValues values = new ContentValues();
		values.put("mac", mac);
		values.put("devName", devName);
		values.put("devCategory", devCategory);
		values.put("devModel", devModel);
		values.put("lastConnectTime", lastConnectTime);
		// The flag is stored as an int, 1 or 0, and read back as nonzero equals true.
		values.put("isTrust", isTrust ? 1 : 0);
		// The connect time is also written as the deny time, so after any save the two columns
		// hold the same value.
		values.put("lastDenyTime", lastConnectTime);
		values.put("popupIntervalTime", popupIntervalTime);
		values.put("popupAskTimes", popupAskTimes);
		values.put("popupMaxTimes", popupMaxTimes);
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		if (rowNum > 0) {// 更新
			// Identity is used only as the match key here, so it is not rewritten, and
			// firstConnectTime is left untouched.
			result = dbHelper.updateRows("trust_device", values,
					"identity=?", new String[] { identity });
		} else {// 插入
			// Identity goes into the row only on insert, because the update already matches on it.
			values.put("identity", identity);
			result = dbHelper.insertRow("trust_device", values);
		}
		return result;
	}

	/**
	 * 绑定可信设备: the send screen's trust choice for the device it knows by identity, name,
	 * address, pin and online name. trust_device has no column for the address, pin or online
	 * name, so the row keeps the identity and the name; mac, category and model stay empty on a
	 * new row, and an existing row keeps its stored ones.
	 */
	public static long bindTrustDevice(Context context, boolean isTrust,
			String identity, String devName, String ip, String pin,
			String onlineName, long connectTime, long popupIntervalTime,
			int popupAskTimes, int popupMaxTimes) {
		// An existing row is updated without mac, category or model, so any stored values there
		// are kept.
		if (countByIdentity(context, identity) > 0) {
			ContentValues values = new ContentValues();
			values.put("devName", devName);
			values.put("lastConnectTime", connectTime);
			values.put("isTrust", isTrust ? 1 : 0);
			values.put("lastDenyTime", connectTime);
			values.put("popupIntervalTime", popupIntervalTime);
			values.put("popupAskTimes", popupAskTimes);
			values.put("popupMaxTimes", popupMaxTimes);
			return HistoryDbHelper.getInstance(context).updateRows(
					"trust_device", values, "identity=?",
					new String[] { identity });
		}
		// saveTrustDevice counts the identity again and then takes its insert branch, passing null
		// for mac, category and model.
		return saveTrustDevice(context, isTrust, identity, null, devName, null,
				null, connectTime, popupIntervalTime, popupAskTimes, popupMaxTimes);
	}

	/**
	 * 更新最近连接时间
	 */
	public static int updateLastConnectTime(Context context, String identity,
			long lastConnectTime) {
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		ContentValues values = new ContentValues();
		values.put("lastConnectTime", lastConnectTime);
		// Returns whatever updateRows reports; it changes nothing when no row has this identity.
		return dbHelper.updateRows("trust_device", values, "identity=?",
				new String[] { identity });
	}

	/**
	 * 通过identity获取可信设备信息
	 */
	public static TrustDeviceBean findByIdentity(Context context,
			String identity) {
		// Stays null when no row matches or when the query throws, and the exception is logged
		// rather than rethrown.
		TrustDeviceBean item = null;
		Cursor cursor = null;
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		try {
			cursor = dbHelper.queryGrouped("trust_device",
					TrustDeviceTable.COLUMNS, "identity=?",
					new String[] { identity }, null, null, null);
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex("id");
				int macIndex = cursor.getColumnIndex("mac");
				int devNameIndex = cursor.getColumnIndex("devName");
				int devCategoryIndex = cursor.getColumnIndex("devCategory");
				int devModelIndex = cursor.getColumnIndex("devModel");
				int lastConnectTimeIndex = cursor
						.getColumnIndex("lastConnectTime");
				int firstConnectTimeIndex = cursor
						.getColumnIndex("firstConnectTime");
				int isTrustIndex = cursor.getColumnIndex("isTrust");
				int lastDenyTimeIndex = cursor.getColumnIndex("lastDenyTime");
				int popupIntervalTimeIndex = cursor
						.getColumnIndex("popupIntervalTime");
				int popupAskTimesIndex = cursor
						.getColumnIndex("popupAskTimes");
				int popupMaxTimesIndex = cursor
						.getColumnIndex("popupMaxTimes");

				if (cursor.getCount() > 0) {
					// Only the first matching row is read, even if several rows share the
					// identity.
					cursor.moveToFirst();
					int id = cursor.getInt(idIndex);
					String mac = cursor.getString(macIndex);
					String devName = cursor.getString(devNameIndex);
					String devCategory = cursor.getString(devCategoryIndex);
					String devModel = cursor.getString(devModelIndex);
					long lastConnectTime = cursor.getLong(lastConnectTimeIndex);
					long firstConnectTime = cursor
							.getLong(firstConnectTimeIndex);
					// Any nonzero stored value reads as trusted.
					boolean isTrust = cursor.getInt(isTrustIndex) == 0 ? false
							: true;
					long lastDenyTime = cursor.getLong(lastDenyTimeIndex);
					long popupIntervalTime = cursor
							.getLong(popupIntervalTimeIndex);
					int popupAskTimes = cursor.getInt(popupAskTimesIndex);
					int popupMaxTimes = cursor.getInt(popupMaxTimesIndex);

					item = new TrustDeviceBean();
					item.setId(id);
					// The identity comes from the argument, not the cursor, since the query
					// matched on it.
					item.setIdentity(identity);
					item.setMac(mac);
					item.setDevName(devName);
					item.setDevCategory(devCategory);
					item.setDevModel(devModel);
					item.setLastConnectTime(lastConnectTime);
					item.setFirstConnectTime(firstConnectTime);
					item.setTrust(isTrust);
					item.setLastDenyTime(lastDenyTime);
					item.setPopupIntervalTime(popupIntervalTime);
					item.setPopupAskTimes(popupAskTimes);
					item.setPopupMaxTimes(popupMaxTimes);
				}
			}
		} catch (Exception e) {
			Logger.error("TableTrustDeviceProcessor",
					"[TrustDeviceBean] Error=" + e.getMessage());
		} finally {
			// The cursor is closed on every path, including after a caught exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * 根据id删除
	 */
	public static int deleteById(Context context, int id) {
		int result = 0;
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		// The int id is passed as a string selection argument for the id=? placeholder.
		result = dbHelper.deleteRows("trust_device", "id=?",
				new String[] { Integer.toString(id) });
		return result;
	}

	/**
	 * Counts the rows that share an identity, reading only the id column, and returns 0 when the
	 * cursor is null or the query throws.
	 */
	private static int countByIdentity(Context context, String identity) {
		int count = 0;
		Cursor cursor = null;
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		try {
			String[] coloumns = { "id" };
			cursor = dbHelper.query3("trust_device", coloumns, "identity=?",
					new String[] { identity });
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			Logger.error("TableTrustDeviceProcessor",
					"[getCountByIdentity] Error=" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
}
