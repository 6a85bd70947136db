/*
 * Loads the trusted devices for TrustDeviceManager: doInBackground reads the trust_device rows
 * whose isTrust is 1, most recently connected first, into TransferConfig objects, and
 * onPostExecute hands the list to the owner's listener on the main thread. Each config gets the
 * same column-to-field layout as TrustDeviceManager.queryTrustDevice, so results from either path
 * can be read the same way.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.database.Cursor;
import android.os.AsyncTask;

import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.transfer.db.TrustDeviceTable;
import com.drarivik.ShouJiKongService.transfer.bean.TransferConfig;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步查询文传“信任电脑”列表
 * 
 */
final class TrustDeviceTask extends AsyncTask<Void,Integer,List<TransferConfig>> {

	TrustDeviceTask(TrustDeviceManager owner) {
		this.owner = owner;
	}

	@Override
	protected final List<TransferConfig> doInBackground(Void ... voids) {
		LogUtils.debug(MODULE, "[getFiles] Search computer list");
		// 从数据库中加载信任设备列表
		List<TransferConfig> trusts = new ArrayList<TransferConfig>();
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(this.owner.context);
		// 只需要查询出被信任的设备
		String selection = "isTrust=?";
		String[] selectionArgs = { "1" };
		// Descending lastConnectTime puts the latest connected device first.
		String sortOrder = "lastConnectTime desc";
		Cursor cur = dbHelper.query("trust_device", 
				TrustDeviceTable.COLUMNS, selection, selectionArgs, sortOrder);
		// A null cursor still produces an empty list that is delivered.
		if (cur != null) {
			// 获取各列的索引
			int colId = cur.getColumnIndex("id");
			int colIdentity = cur.getColumnIndex("identity");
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
			// An empty result leaves the cursor after the last row, so no config is built.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				int trustId = cur.getInt(colId);
				String devIdentify = cur.getString(colIdentity);
				String mac = cur.getString(colMac);
				String devName = cur.getString(colDevName);
				String devCategory = cur.getString(colDevCategory);
				String devModel = cur.getString(colDevModel);
				long lastConnectTime = cur.getLong(colLastConnectTime);
				long firstConnectTime = cur.getLong(colFirstConnectTime);
				// Every row read has isTrust 1, so trusted is true for each config in the list.
				boolean isTrust = cur.getInt(colIsTrust) != 0 ? true : false;
				long lastDenyTime = cur.getLong(colLastDenyTime);
				long popIntervalTime = cur.getLong(colPopIntervalTime);
				int popupAskTimes = cur.getInt(colPopupAskTimes);
				int popupMaxTimes = cur.getInt(colPopupMaxTimes);
				TransferConfig config = new TransferConfig();
				config.setTaskType(trustId);
				// Unlike queryTrustDevice, the identity is read from the row itself here.
				config.setDevName(devIdentify);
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
				// 添加Table 实体对象
				trusts.add(config);
				cur.moveToNext();
			}
			cur.close();
		}
		return trusts;
	}
	
	@Override
	protected final void onPostExecute(List<TransferConfig> trusts) {
		// The listener is read when the query ends, so one set after loadTrustDevices still
		// receives the list; with none set the list is dropped.
		if (this.owner.listener != null) {
			this.owner.listener.onQueryFinished(trusts);
		}
	}

	private static final String MODULE = "TableTrustDeviceProcessor";

	final TrustDeviceManager owner;
}
