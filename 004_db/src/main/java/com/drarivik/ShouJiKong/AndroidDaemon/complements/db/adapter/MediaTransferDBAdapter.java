/*
 * Maps rows of the media_transfer_info table to and from IMediaTransferEntity objects. The action
 * code inherited from DbAdapter decides what each callback does. For a listing, getCursor builds a
 * cursor over all rows and executeQuery turns it into a list. The add, delete and update actions
 * take their entity from getNeedHandleData and find the row by its positive ID or else by its
 * path. Insert and update both check hasRecord first, so an insert skips a row that already exists
 * and an update of a missing row is handed on as an add action.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IMediaTransferEntity;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.MediaTransferEntity;

import java.util.ArrayList;

public class MediaTransferDBAdapter extends DbAdapter {
	public static final String TAG = MediaTransferDBAdapter.class
			.getSimpleName();
	/**
	 * Action codes read through getAction() choose the branch each execute method runs; only
	 * ACTION_GET_ALLITEM produces a cursor in getCursor.
	 */
	public static final int ACTION_GET_ALLITEM = 1;
	public static final int ACTION_ADD_ONEITEM = 2;
	public static final int ACTION_DEL_ONEITEM = 3;
	public static final int ACTION_UPD_ONEITEM = 4;

	@Override
	public Cursor getCursor(SQLiteDatabase db) {
		Cursor cursor = null;
		if (null == db || !db.isOpen())
			return cursor;
		// Any action other than the listing leaves the cursor null, so executeQuery also returns
		// null.
		switch (getAction()) {
		case ACTION_GET_ALLITEM:
			String[] columns = new String[] { "_id",
					"media_name", "media_path",
					"media_thumbnail", "media_size",
					"media_duration",
					"media_new_mark",
					"media_create_time",
					"media_category" };
			cursor = db.query("media_transfer_info", columns,
					null, null, null, null, null);
			break;
		}
		return cursor;
	}

	@Override
	public Object executeQuery(Cursor cursor) {
		Object obj = null;
		if (null == cursor)
			return obj;
		switch (getAction()) {
		case ACTION_GET_ALLITEM:
			obj = parse4List(cursor);
			break;
		}
		return obj;
	}

	/**
	 * Returns null rather than an empty list when the cursor has no rows; rows are read from the
	 * first to the last, and the cursor is left open for the caller.
	 */
	private ArrayList<IMediaTransferEntity> parse4List(Cursor cursor) {
		ArrayList<IMediaTransferEntity> lst = null;
		if (null != cursor && cursor.moveToFirst()) {
			lst = new ArrayList<IMediaTransferEntity>();
			do {
				IMediaTransferEntity info = new MediaTransferEntity();
				int idx = cursor.getColumnIndexOrThrow("_id");
				info.setID(cursor.getInt(idx));
				idx = cursor.getColumnIndexOrThrow("media_name");
				info.setName(cursor.getString(idx));
				idx = cursor.getColumnIndexOrThrow("media_path");
				info.setPath(cursor.getString(idx));
				idx = cursor.getColumnIndexOrThrow("media_size");
				info.setSize(cursor.getInt(idx));
				idx = cursor
						.getColumnIndexOrThrow("media_duration");
				info.setDuration(cursor.getInt(idx));
				idx = cursor.getColumnIndexOrThrow("media_thumbnail");
				info.setThumbnail(cursor.getString(idx));
				idx = cursor
						.getColumnIndexOrThrow("media_new_mark");
				info.setNewMark(cursor.getInt(idx));
				idx = cursor.getColumnIndexOrThrow("media_create_time");
				info.setCreateTime(cursor.getLong(idx));
				idx = cursor.getColumnIndexOrThrow("media_category");
				info.setCategory(cursor.getInt(idx));
				lst.add(info);
			} while (cursor.moveToNext());
		}
		return lst;
	}

	@Override
	public Object executeDelete(SQLiteDatabase db) {
		// The result is -1 when the action is not a delete, otherwise the count from
		// SQLiteDatabase.delete; an entity with ID 7 deletes where _id is "7", while one with ID 0
		// falls back to its path.
		Object obj = -1;
		if (ACTION_DEL_ONEITEM == getAction()) {
			IMediaTransferEntity info = (IMediaTransferEntity) getNeedHandleData();
			String whereclause = null;
			String[] whereArgs = null;
			if (info.getID() > 0) {
				whereclause = "_id=?";
				whereArgs = new String[] { String.valueOf(info.getID()) };
			} else {
				whereclause = "media_path=?";
				whereArgs = new String[] { String.valueOf(info.getPath()) };
			}
			obj = db.delete("media_transfer_info", whereclause,
					whereArgs);
		}
		return obj;
	}

	@Override
	public Object executeInsert(SQLiteDatabase db) {
		Object obj = -1L;
		if (ACTION_ADD_ONEITEM == getAction()) {
			IMediaTransferEntity info = (IMediaTransferEntity) getNeedHandleData();
			// A duplicate found by ID or path returns -1 without writing, the same value insert
			// gives on failure.
			if (hasRecord(db, info)) {
				return obj;
			}
			ContentValues values = new ContentValues();
			values.put("media_name", info.getName());
			values.put("media_path", info.getPath());
			values.put("media_size", info.getSize());
			values.put("media_duration", info.getDuration());
			values.put("media_thumbnail", info.getThumbnail());
			values.put("media_create_time", info.getCreateTime());
			// Stored as an integer 1 or 0, which parse4List reads back with getInt.
			values.put("media_new_mark", info.hasNewMark() ? 1 : 0);
			values.put("media_category", info.getCategory());
			obj = db.insert("media_transfer_info", null, values);
		}
		return obj;
	}

	@Override
	public Object executeUpdata(SQLiteDatabase db) {
		Object obj = -1;
		if (ACTION_UPD_ONEITEM == getAction()) {
			IMediaTransferEntity info = (IMediaTransferEntity) getNeedHandleData();
			if (hasRecord(db, info)) {
				// 更新名称、新标记和缩略图
				String whereclause = null;
				String[] whereArgs = null;
				if (info.getID() > 0) {
					whereclause = "_id=?";
					whereArgs = new String[] { String.valueOf(info.getID()) };
				} else {
					whereclause = "media_path=?";
					whereArgs = new String[] { String.valueOf(info.getPath()) };
				}
				// Only name, new mark and thumbnail change; size, duration, path, creation time
				// and category keep their stored values.
				ContentValues values = new ContentValues();
				values.put("media_name", info.getName());
				values.put("media_new_mark", info.hasNewMark() ? 1
						: 0);
				values.put("media_thumbnail", info.getThumbnail());
				obj = db.update("media_transfer_info", values,
						whereclause, whereArgs);
			} else {// 无记录执行插入操作
				// On this path obj stays -1, so the return value does not show that the add was
				// requested.
				handleSQL(ACTION_ADD_ONEITEM, info, (short) 1);
			}
		}
		return obj;
	}

	/**
	 * 校验是否有该记录
	 */
	private boolean hasRecord(SQLiteDatabase db, IMediaTransferEntity info) {

		String whereclause = null;
		String[] whereArgs = null;
		// An ID above zero wins; otherwise the path is matched, and String.valueOf turns a null
		// path into the text "null".
		if (info.getID() > 0) {
			whereclause = "_id=?";
			whereArgs = new String[] { String.valueOf(info.getID()) };
		} else {
			whereclause = "media_path=?";
			whereArgs = new String[] { String.valueOf(info.getPath()) };
		}
		Cursor cursor = db.query("media_transfer_info",
				new String[] { "_id" }, whereclause, whereArgs,
				null, null, null);
		boolean result = false;
		if (null != cursor) {
			result = cursor.moveToFirst(); // 有值返回true
			cursor.close();
		}
		return result;
	}

	/**
	 * Drop and other actions are not handled and yield null.
	 */
	@Override
	public Object executeDrop(SQLiteDatabase db) {
		return null;
	}

	@Override
	public Object executeOther(SQLiteDatabase readdb, SQLiteDatabase writedb) {
		return null;
	}

}
