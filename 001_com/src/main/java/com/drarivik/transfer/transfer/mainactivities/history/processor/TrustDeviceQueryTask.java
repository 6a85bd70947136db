/*
 * Loads every trusted device from trust_device off the main thread and hands the list to the
 * owning processor's listener on the main thread. doInBackground builds one TrustDeviceBean per
 * matching row, newest connection first, and onPostExecute passes the finished list to
 * notifyListener. The owner supplies both the Context for the database helper and the listener,
 * and both are read from it when they are used.
 */
package com.drarivik.transfer.transfer.mainactivities.history.processor;

import android.database.Cursor;
import android.os.AsyncTask;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.db.TrustDeviceTable;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步查询可信设备
 */
class TrustDeviceQueryTask extends AsyncTask<Void, Void, List<TrustDeviceBean>> {
	/**
	 * Read twice: for its context in the background and for its listener after completion.
	 */
	final TrustDeviceProcessor owner;

	TrustDeviceQueryTask(TrustDeviceProcessor owner) {
		this.owner = owner;
	}

	@Override
	protected List<TrustDeviceBean> doInBackground(Void... params) {
		// This runs on the AsyncTask worker thread, so no UI work belongs in the loading code.
		return loadTrustDevices(params);
	}

	@Override
	protected void onPostExecute(List<TrustDeviceBean> results) {
		// onPostExecute runs on the main thread, so the listener can update views directly.
		notifyListener(results);
	}

	protected List<TrustDeviceBean> loadTrustDevices(Void... params) {
		Logger.info("TableTrustDeviceProcessor", "[getFiles] Search computer list");
		List<TrustDeviceBean> result = new ArrayList<TrustDeviceBean>();
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(owner.context);
		// Only rows whose isTrust column equals 1 are returned, which excludes devices stored as
		// untrusted.
		String where = "isTrust=?";
		String[] selectArgs = { "1" };
		// Ordering by lastConnectTime desc puts the most recently connected device first in the
		// list.
		Cursor cursor = dbHelper.queryGrouped("trust_device",
				TrustDeviceTable.COLUMNS, where, selectArgs, null, null,
				"lastConnectTime desc");
		// A null cursor yields an empty list rather than null, so listeners always get a list.
		if (cursor != null) {
			int idIndex = cursor.getColumnIndex("id");
			int identityIndex = cursor.getColumnIndex("identity");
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
			int popupAskTimesIndex = cursor.getColumnIndex("popupAskTimes");
			int popupMaxTimesIndex = cursor.getColumnIndex("popupMaxTimes");

			// One bean is built per row in cursor order; with no rows, moveToFirst leaves the
			// cursor after the last row and the loop body never runs.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				int id = cursor.getInt(idIndex);
				String identity = cursor.getString(identityIndex);
				String mac = cursor.getString(macIndex);
				String devName = cursor.getString(devNameIndex);
				String devCategory = cursor.getString(devCategoryIndex);
				String devModel = cursor.getString(devModelIndex);
				long lastConnectTime = cursor.getLong(lastConnectTimeIndex);
				long firstConnectTime = cursor.getLong(firstConnectTimeIndex);
				boolean isTrust = cursor.getInt(isTrustIndex) == 0 ? false
						: true;
				long lastDenyTime = cursor.getLong(lastDenyTimeIndex);
				long popupIntervalTime = cursor
						.getLong(popupIntervalTimeIndex);
				int popupAskTimes = cursor.getInt(popupAskTimesIndex);
				int popupMaxTimes = cursor.getInt(popupMaxTimesIndex);

				TrustDeviceBean item = new TrustDeviceBean();
				item.setId(id);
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
				result.add(item);
			}
			// Closed here only on the path where the loop ends normally.
			cursor.close();
		}
		return result;
	}

	protected void notifyListener(List<TrustDeviceBean> results) {
		// With no listener set, the results are simply dropped.
		if (owner.listener != null) {
			owner.listener.onQueryFinished(results);
		}
	}
}
