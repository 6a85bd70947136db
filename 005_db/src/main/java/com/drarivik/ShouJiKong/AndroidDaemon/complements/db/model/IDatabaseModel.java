package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter.DbAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Base of the plug-in's table models: a model loads its table into memory once, answers
 * handleSQL from it and queues writes through DbEngine. Models are not streamed.
 */
public abstract class IDatabaseModel extends IDBModel {

	protected abstract boolean loadDbData();

	protected abstract void saveDbData();

	public abstract Object handleSQL(int action, Object SQlData, short type);

	@Override
	public void ReadDataFromStream(DataInputStream is) throws IOException {
	}

	@Override
	public void WriteDataToStream(DataOutputStream os) throws IOException {
	}

	@Override
	public void reset() {
	}

	/**
	 * Runs one command on the adapter at once and returns its result.
	 */
	protected static Object runAdapter(DbAdapter adapter, int action, Object data, short type) {
		adapter.handleSQL(action, data, type);
		return adapter.getHandledData();
	}

	/**
	 * The app id of a host object: an Integer itself, else its getAppid() or getId().
	 */
	protected static Object idOf(Object o) {
		if (o instanceof Integer) {
			return o;
		}
		for (String name : new String[] { "getAppid", "getId" }) {
			try {
				return o.getClass().getMethod(name).invoke(o);
			} catch (Exception e) {
				// try the next name
			}
		}
		return null;
	}

	/**
	 * Sets to true the entry of each key in columns that is a column of table.
	 */
	protected static void isColumnExist(SQLiteDatabase db, String table, Map<String, Boolean> columns) {
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (columns.containsKey(name)) {
					columns.put(name, true);
				}
			}
		} finally {
			cursor.close();
		}
	}
}
