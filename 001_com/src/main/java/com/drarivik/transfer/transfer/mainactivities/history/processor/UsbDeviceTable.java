/*
 * Keeps per-device connection statistics in the "usb_conn_device" table, keyed by an identity
 * string. queryDevice reads a device's row into a TrustDeviceParams. recordConnection uses that
 * row to bump the connection count and last-connect time at most once per TimeUtil day number.
 * recordConnection never inserts unknown identities; it leaves them untouched and returns 0.
 */
package com.drarivik.transfer.transfer.mainactivities.history.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.db.UsbConnDeviceTable;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceParams;
import com.drarivik.transfer.transfer.utils.TimeUtil;

public class UsbDeviceTable {

	/**
	 * Returns updateRows' result, or 0 when the device is unknown or was already recorded on the
	 * same day number.
	 */
	public static long recordConnection(Context context, String identity)
	{
		long affectedRowNum = 0;
		TrustDeviceParams param = queryDevice(context, identity);
		HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
		if (param != null)
		{
			// 更新数据库
			long now = System.currentTimeMillis();
			// oldDayNum holds today's day number and todayNum the day of the stored last
			// connection; only their equality matters. Example: a last connect earlier today gives
			// equal numbers and an early return of 0, while a last connect yesterday differs and
			// the row is updated.
			final long oldDayNum = TimeUtil.toDayNumber(now);
			final long todayNum = TimeUtil.toDayNumber(param.getLastConnectTime());
			
			if (oldDayNum == todayNum)
				return affectedRowNum; //if the last connect time is today , no need to save to database
			
			ContentValues values = new ContentValues();			
			// The stored count travels in the status field, so status + 1 becomes the new
			// ConnectTimes; for example, 4 becomes 5.
			int connect_time = param.getStatus() + 1;
			values.put("ConnectTimes", connect_time);
			values.put("lastConnectTime", now);
			String where = "identity=?";
			String[] whereArgs = {identity};
			affectedRowNum = helper.updateRows("usb_conn_device", values, where, whereArgs);
		} 
				
		return affectedRowNum;
	}
	
	/**
	 * Returns the first row matching identity as a TrustDeviceParams, or null when none matches or
	 * the query throws; identity is set from the argument rather than read back.
	 */
	public static TrustDeviceParams queryDevice(Context context, String identity)
	{
		HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
		String identity_query = "identity=?";
		String[] identifys = { identity };
		Cursor cursorGroup = null;
		TrustDeviceParams param = null;
		try {
			cursorGroup = helper.queryGrouped(
					"usb_conn_device",
					UsbConnDeviceTable.COLUMNS,
					identity_query, identifys, null, null, null);
			
			if (cursorGroup != null)
			{
				int id_idx = cursorGroup.getColumnIndex("id");
				int mac_idx = cursorGroup.getColumnIndex("mac");
				int devname_idx = cursorGroup.getColumnIndex("devName");
				int devcategory_idx = cursorGroup.getColumnIndex("devCategory");
				int devmodel_idx = cursorGroup.getColumnIndex("devModel");
				int lastConnectTime_idx = cursorGroup.getColumnIndex("lastConnectTime");
				int firstConnectTime_idx = cursorGroup.getColumnIndex("firstConnectTime");
				int connectTime_idx = cursorGroup.getColumnIndex("ConnectTimes");
				
				// Extra rows with the same identity are ignored; only the first is read.
				int num_of_users = cursorGroup.getCount();
				
				if (num_of_users > 0)
				{
					cursorGroup.moveToFirst();
					int id = cursorGroup.getInt(id_idx);
					String mac = cursorGroup.getString(mac_idx);
					String devname = cursorGroup.getString(devname_idx);
					String devcategory = cursorGroup.getString(devcategory_idx);
					String devmodel = cursorGroup.getString(devmodel_idx);
					long lastConnectTime = cursorGroup.getLong(lastConnectTime_idx);
					long firstConnectTime = cursorGroup.getLong(firstConnectTime_idx);
					int connectTimes = cursorGroup.getInt(connectTime_idx);
					
					param = new TrustDeviceParams();
					param.setId(id);
					param.setIdentity(identity);
					param.setMac(mac);
					param.setDevName(devname);
					param.setDevCategory(devcategory);
					param.setDevModel(devmodel);
					param.setLastConnectTime(lastConnectTime);
					param.setFirstConnectTime(firstConnectTime);
					param.setStatus(connectTimes);
				} 	
			}
			
		} catch (Exception e) {
			Logger.d("TableUSBDeviceProcessor", "[TrustDeviceBean] Error=" + e.getMessage());
		} finally {
			if (cursorGroup != null) 
				cursorGroup.close();
		}
		
		return param;
	}
	
}
