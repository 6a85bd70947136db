/*
 * Keeps the trust_device table: loadTrustDevices reads the trusted devices in the background
 * through TrustDeviceTask and reports them to the listener, while the static saveTrustDevice and
 * queryTrustDevice write or read one device row keyed by its identity on the calling thread.
 * saveTrustDevice uses countTrustDevice to choose between updating the existing row and inserting
 * a new one, and queryTrustDevice packs the row's columns into a TransferConfig.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.transfer.db.TrustDeviceTable;
import com.drarivik.ShouJiKongService.transfer.bean.TransferConfig;

/**
 * 异步查询文传“信任电脑”列表
 * 
 */
public final class TrustDeviceManager {
	Context context = null;
	TrustDeviceListener listener = null;

	public TrustDeviceManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 设置查询结果回调接口
	 * 
	 * @param listener
	 */
	public final void setListener(TrustDeviceListener listener) {
		this.listener = listener;
	}

	/**
	 * 加载“信任电脑”列表
	 */
	public final void loadTrustDevices() {
		// A new task per call, since an AsyncTask runs only once; the listener is read when the
		// task finishes.
		TrustDeviceTask task = new TrustDeviceTask(this);
		task.execute();
	}

	/**
	 * 保存指定设备连接历史记录
	 * 
	 * @param popupAskTimes 当前的询问次数
	 */
	public static long saveTrustDevice(Context context, boolean isTrust, 
			String identity, String mac, String devName, String devCategory, 
			String devModel, long lastConnectTime, int popupAskTimes) {
		long ret = 0;
		// A count above zero means the identity already has a row, so it is updated; zero,
		// including a failed count, leads to an insert.
		int trustId = countTrustDevice(context, identity);
		ContentValues contentValues = new ContentValues();
		contentValues.put("mac", mac);
		contentValues.put("devName", devName);
		contentValues.put("devCategory", devCategory);
		contentValues.put("devModel", devModel);
		contentValues.put("lastConnectTime", lastConnectTime);
		// The boolean is stored as 1 or 0, which TrustDeviceTask filters on with isTrust=1.
		contentValues.put("isTrust", isTrust ? 1 : 0);
		contentValues.put("lastDenyTime", lastConnectTime);
		// 每次询问间隔时间，单位秒
		int popIntervalSec = 60 * 60 * 24 * 7; // 默认是一个星期
		// Every save resets the maximum to 2 and stores the caller's current ask count unchanged.
		int popupAskMaxTime = 2;
		contentValues.put("popupIntervalTime", (long)popIntervalSec);
		// 当前的询问次数
		contentValues.put("popupAskTimes", popupAskTimes);
		// 最大可询问次数
		contentValues.put("popupMaxTimes", popupAskMaxTime);
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		if (trustId > 0) {
			String whereClause = "identity=?";
			String[] whereArgs = { identity };
			// The result of update3 or insert3 is returned as is.
			ret = dbHelper.update3("trust_device", contentValues, whereClause,
					whereArgs);
		} else {
			// identity is only added for an insert, since an update locates the row by it.
			contentValues.put("identity", identity);
			ret = dbHelper.insert3("trust_device", contentValues);
		}
		return ret;
	}

	/**
	 * 查询指定设备唯一标识的设备情况
	 * 
	 */
	public static TransferConfig queryTrustDevice(Context context, String deviceIdentify) {
		// Returns null when the cursor is null or no row has this identity.
		TransferConfig ret = null;
		// 从数据库中查询指定的设备
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		String selection = "identity=?";
		String[] selectionArgs = { deviceIdentify };
		Cursor cur = dbHelper.query("trust_device", 
				TrustDeviceTable.COLUMNS, selection, selectionArgs, null);
		if (cur != null) {
			int colId = cur.getColumnIndex("id");
			int colMac = cur.getColumnIndex("mac");
			int colDevName = cur.getColumnIndex("devName");
			int colDevCategory = cur.getColumnIndex("devCategory");
			int colDevModel = cur.getColumnIndex("devModel");
			int colLastConnectTime = cur.getColumnIndex("lastConnectTime");
			int colFirstConnectTime = cur.getColumnIndex("firstConnectTime");
			int colIsTrust = cur.getColumnIndex("isTrust");
			int colLastDenyTime = cur.getColumnIndex("lastDenyTime");
			int colPopIntervalTime = cur.getColumnIndex("popupIntervalTime");
			int colPopupAskTimes = cur.getColumnIndex("popupAskTimes");
			int colPopupMaxTimes = cur.getColumnIndex("popupMaxTimes");
			// Only the first matching row is read if several share the identity.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				int trustId = cur.getInt(colId);
				String mac = cur.getString(colMac);
				String devName = cur.getString(colDevName);
				String devCategory = cur.getString(colDevCategory);
				String devModel = cur.getString(colDevModel);
				long lastConnectTime = cur.getLong(colLastConnectTime);
				long firstConnectTime = cur.getLong(colFirstConnectTime);
				boolean isTrust = cur.getInt(colIsTrust) != 0 ? true : false;
				long lastDenyTime = cur.getLong(colLastDenyTime);
				long popIntervalTime = cur.getLong(colPopIntervalTime);
				int popupAskTimes = cur.getInt(colPopupAskTimes);
				int popupMaxTimes = cur.getInt(colPopupMaxTimes);
				TransferConfig config = new TransferConfig();
				// TransferConfig fields carry the trust_device columns as follows. taskType is the
				// id, devName the identity, devIdentify the mac, thumbFile the devName, tempPath
				// the devCategory and filePath the devModel. startTime and endTime are the last
				// and first connect times. trusted is isTrust, totalBytes is lastDenyTime and
				// transferredBytes is popupIntervalTime. numOfFile and numOfDone are the ask count
				// and the max count.
				config.setTaskType(trustId);
				// devName receives the identity passed in, not a column value.
				config.setDevName(deviceIdentify);
				config.setDevIdentify(mac);
				config.setThumbFile(devName);
				config.setTempPath(devCategory);
				config.setFilePath(devModel);
				config.setStartTime(lastConnectTime);
				config.setEndTime(firstConnectTime);
				config.setTrusted(isTrust);
				config.setTotalBytes(lastDenyTime);
				config.setTransferredBytes(popIntervalTime);
				config.setNumOfFile(popupAskTimes);
				config.setNumOfDone(popupMaxTimes);
				ret = config;
			}
			cur.close();
		}
		return ret;
	}

	/**
	 * 统计指定设备已记录的数量
	 * 
	 */
	private static int countTrustDevice(Context context, String devIdentify) {
		// Returns 0 when the cursor is null or the query throws; the cursor is closed on both
		// paths.
		int count = 0;
		// 打开数据库
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(context);
		// 查询指定设备的记录
		String selection = "identity=?";
		String[] selectionArgs = { devIdentify };
		Cursor cur = null;
		try {
			cur = dbHelper.query("trust_device", 
					new String[] { "id" }, selection, 
					selectionArgs);
			if (cur != null) {
				// getCount counts all rows with this identity, so duplicates give a count above
				// one.
				count = cur.getCount();
				cur.close();
			}
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}
		return count;
	}
}
