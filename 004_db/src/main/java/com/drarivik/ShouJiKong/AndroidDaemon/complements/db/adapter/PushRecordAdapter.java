/*
 * Reads and writes push records in the marketpushrecordlist table. The action code set on the
 * inherited adapter decides which branch of each callback runs, and getNeedHandleData supplies its
 * argument. Query actions first build a cursor in getCursor and keep it in a field; executeQuery
 * then converts it into a list of IPushRecordBean or a single number. Writes turn a bean into
 * ContentValues through changeContentValueByBean and pick rows by pushrecord_type, sometimes
 * together with pushrecord_timestamp. The combined insert-or-update action in executeOther accepts
 * either a single bean or a map holding an old and a new bean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IPushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.PushRecordBean;

import java.util.ArrayList;
import java.util.HashMap;

public class PushRecordAdapter extends DbAdapter {

	public static final String TABLENAME = "marketpushrecordlist";

	/*
	 * Query record order by pushrecord_type
	 */
	public static final int QUERY_RECORD_ORDER_BY_TYPE = 1;

	/*
	 * Insert into marketpushrecordlist tabel
	 */
	public static final int INSET_RECORD_INFO = 2;

	/*
	 * Update into marketpushrecordlist tabel by specify the pushrecord_type
	 */
	public static final int UPDATE_RECORD_INFO_BY_TYPE = 3;

	/*
	 * Query record number order by pushrecord_type
	 */
	public static final int QUERY_RECORD_NUMBER_BY_TYPE = 4;

	/*
	 * Delete record order by pushrecord_type
	 */
	public static final int DEL_RECORD_INFO_BY_TYPE = 5;

	/*
	 * 插入或更新数据
	 */
	public static final int UPDATEORINSERT_RECORD_INFO = 6;

	/*
	 * Query record by pushrecord_type and createtime
	 */
	public static final int QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME = 7;

	/*
	 * Update into marketpushrecordlist tabel which has specify the
	 * pushrecord_type and createtime
	 */
	public static final int UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME = 8;

	/*
	 * 通过cretetime和type 删除指定的数据
	 */
	public static final int DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME = 9;
	/*
	 *通过pushrecord_visible 去查找相应的数据 
	 */
	public static final int QUERY_RECORD_INFO_BY_VISIBLE = 10;

	/*
	 * Query and get the qualified records.
	 */
	private Cursor cursor;

	public ArrayList<PushRecordBean> tempPushRecordList;

	public PushRecordAdapter() {
	}

	@Override
	public Cursor getCursor(SQLiteDatabase db) {

		// The argument depends on the action: a type string (or anything else) for the two type
		// queries, a visibility string, or a map of type and creation time.
		switch (getAction()) {

		case QUERY_RECORD_ORDER_BY_TYPE:
		case QUERY_RECORD_NUMBER_BY_TYPE:
			Object object = getNeedHandleData();
			if (object instanceof String) {//表示通过查询类型数据
				String recordtype = (String) object;
				cursor = db.query(TABLENAME, AppCostants.AllPushRepordColumns_array, "pushrecord_type=?", new String[] { recordtype }, null, null, null);
			} else {
				// Any non-String argument, null included, selects every row of the table.
				cursor = db.query(TABLENAME, AppCostants.AllPushRepordColumns_array, null, null, null, null, null);
			}
			break;
		case QUERY_RECORD_INFO_BY_VISIBLE:
			String visible = (String)getNeedHandleData();
				cursor = db.query(TABLENAME, AppCostants.AllPushRepordColumns_array, "pushrecord_visible=? ", new String[] { visible }, null, null, null);
			break;
		case QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME:
			// The value under pushrecord_createTime is compared with the pushrecord_timestamp
			// column, so callers pass the timestamp as text; a null map skips the query and the
			// field keeps its earlier cursor.
			HashMap<String, String> hashmap = (HashMap<String, String>) getNeedHandleData();
			if (hashmap instanceof HashMap<?, ?>) {
				String type = hashmap.get("pushrecord_type");
				String createtime = hashmap.get("pushrecord_createTime");
				cursor = db.query(TABLENAME, AppCostants.AllPushRepordColumns_array, "pushrecord_type=? and pushrecord_timestamp"
						+ "=? ", new String[] { type, createtime }, null, null, null);

			}
			break;

		}
		// Actions without a query case return the field's current cursor, which is null until a
		// query has run.
		return cursor;
	}

	@Override
	public Object executeQuery(Cursor cursor) {
		Object object = null;
		switch (getAction()) {
		// The type, type-and-time and visibility queries all share the same row mapping.
		case QUERY_RECORD_ORDER_BY_TYPE:
			object = getPushRecordByType(cursor);
			break;
		case QUERY_RECORD_NUMBER_BY_TYPE:
			object = getPushRecordnumberByType(cursor);
			break;
		case QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME:
			object = getPushRecordByType(cursor);
			break;
		case QUERY_RECORD_INFO_BY_VISIBLE:
			object = getPushRecordByType(cursor);
			break;
		}

		return object;
	}

	@Override
	public Object executeInsert(SQLiteDatabase db) {
		// Returns Integer 0 for a wrong action or argument type, otherwise the Long row id from
		// insert, which is -1 on failure.
		Object object = 0;
		ContentValues cv;
		switch (getAction()) {
		case INSET_RECORD_INFO:// 插入记录

			Object data = getNeedHandleData();
			if (data instanceof IPushRecordBean) {// 判断是否PushRecordBean类型
				IPushRecordBean cp = (IPushRecordBean) data;
				cv = changeContentValueByBean(cp);
				object = db.insert(TABLENAME, null, cv);
			}
			break;
		}
		return object;
	}

	@Override
	public Object executeUpdata(SQLiteDatabase db) {
		ContentValues cv;
		Object object;
		long i;
		object = getNeedHandleData();
		switch (getAction()) {
		case UPDATE_RECORD_INFO_BY_TYPE:// 更新记录
			if (object instanceof IPushRecordBean) {// 判断是否PushRecordBean类型
				IPushRecordBean pushrecordbean = (IPushRecordBean) object;
				cv = changeContentValueByBean(pushrecordbean);
				// Appending "" turns the numeric type into the string the selection needs; every
				// row of that type is overwritten, so type 3 rewrites all rows whose
				// pushrecord_type is 3.
				i = db.update(TABLENAME, cv, "pushrecord_type=?", new String[] { pushrecordbean.getType() + "" });
				return i;
			}
			break;
		case UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME:
			if (object instanceof IPushRecordBean) {// 判断是否PushRecordBean类型
				IPushRecordBean pushrecordbean = (IPushRecordBean) object;
				long longtimestamp = pushrecordbean.getTimestamp();
				cv = changeContentValueByBean(pushrecordbean);
				// Narrows the update to rows matching both the type and the timestamp, each passed
				// as a string.
				i = db.update(TABLENAME, cv, "pushrecord_type=? and pushrecord_timestamp=? ", new String[] { pushrecordbean.getType() + "", longtimestamp + "" });
				return i;
			}
		}
		// Other actions and non-bean data give Integer 0, while the matched branches return a Long
		// row count.
		return 0;
	}

	@Override
	public Object executeDelete(SQLiteDatabase db) {
		switch (getAction()) {
		case DEL_RECORD_INFO_BY_TYPE:
			Object objectId = getNeedHandleData();
			if (objectId instanceof String) {
				String datype = (String) objectId;
				long delnumber = 0;
				if (datype != null) {
					// Removes every record of the given type and returns how many rows were
					// deleted.
					delnumber = db.delete(TABLENAME, "pushrecord_type=?", new String[] { datype });
				}
				return delnumber;
			}
			break;
		case DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME: {
			HashMap<String, String> hashmap = (HashMap<String, String>) getNeedHandleData();
			if (hashmap instanceof HashMap<?, ?>) {
				String type = hashmap.get("pushrecord_type");
				String createtime = hashmap.get("pushrecord_createTime");
				// Both keys must be present; if either is missing nothing is deleted and 0 is
				// returned.
				if (type != null && createtime != null) {
					return db.delete(TABLENAME, "pushrecord_type=? and pushrecord_timestamp=? ", new String[] { type, createtime });
				} else
					return 0;
			}
		}
		}
		return 0;
	}

	/**
	 * 执行插入更新方法(根据参数判断更新或插入)
	 * */
	@Override
	public Object executeOther(SQLiteDatabase readdb, SQLiteDatabase writedb) {

		switch (getAction()) {
		case UPDATEORINSERT_RECORD_INFO:
			Object object = getNeedHandleData();
			if (object instanceof IPushRecordBean) {
				IPushRecordBean prb = (IPushRecordBean) object;
				// Insert types 1 and 0 both add a new row; any other value falls through to the
				// null return.
				if (1 == prb.getInsertType()) {
					ContentValues cv = changeContentValueByBean(prb);
					return writedb.insert(TABLENAME, null, cv);
				} else if (prb.getInsertType() == 0) {
					if (prb.isIsupdate()) {
						// The update flag is cleared on the caller's bean before the row is
						// written.
						prb.setIsupdate(false);
						ContentValues cv = changeContentValueByBean(prb);
						return writedb.insert(TABLENAME, null, cv);
					} else {
						ContentValues cv = changeContentValueByBean(prb);
						return writedb.insert(TABLENAME, null, cv);
					}
				}
			} else if (object instanceof HashMap) {
				// The map must hold beans under "old" and "new". The row is found by the old
				// bean's timestamp and the new bean's type and overwritten with all of the new
				// bean's values. The int count is widened to long to match the insert branches.
				HashMap<String, IPushRecordBean> beanmap = (HashMap<String, IPushRecordBean>) object;
				IPushRecordBean oldbean = beanmap.get("old");
				IPushRecordBean newbean = beanmap.get("new");
				String time = String.valueOf(oldbean.getTimestamp());
				String type = String.valueOf(newbean.getType());
				ContentValues cv = changeContentValueByBean(newbean);
				int update = writedb.update(TABLENAME, cv, "pushrecord_type=? and pushrecord_timestamp=? ", new String[] { type, time });
				return (long) update;
			}
		}
		// Null is returned for any other action or argument.
		return null;

	}

	/*
	 * 通过Cursor格式化为ArrayList<IPushRecordBean>*/
	private Object getPushRecordByType(Cursor cursor) {
		ArrayList<IPushRecordBean> recordlist = null;
		// A fresh cursor sits before the first row, so moveToNext visits every row; an empty
		// result returns null rather than an empty list.
		if (null != cursor && cursor.getCount() > 0) {
			recordlist = new ArrayList<IPushRecordBean>();
			while (cursor.moveToNext()) {
				IPushRecordBean prb = new PushRecordBean();
				prb.setId(cursor.getInt(cursor.getColumnIndex("pushrecord_id")));
				prb.setMessage(cursor.getString(cursor.getColumnIndex("pushrecord_message")));
				prb.setNumber(cursor.getInt(cursor.getColumnIndex("pushrecord_number")));
				prb.setTimestamp(cursor.getLong(cursor.getColumnIndex("pushrecord_timestamp")));
				prb.setTitle(cursor.getString(cursor.getColumnIndex("pushrecord_title")));
				prb.setVisible(cursor.getInt(cursor.getColumnIndex("pushrecord_visible")));
				prb.setIconUrl(cursor.getString(cursor.getColumnIndex("pushrecord_iconurl")));
				prb.setIsreadTime(cursor.getLong(cursor.getColumnIndex("pushrecord_isreadtime")));
				prb.setShowTime(cursor.getLong(cursor.getColumnIndex("pushrecord_showtime")));
				prb.setNotice(cursor.getString(cursor.getColumnIndex("pushrecord_notice")));
				prb.setType(cursor.getInt(cursor.getColumnIndex("pushrecord_type")));
				prb.setEndShowTime(cursor.getLong(cursor.getColumnIndex("pushrecord_endshowtime")));
				prb.setDisplayUsage(cursor.getInt(cursor.getColumnIndex("pushrecord_displayusage")));
				prb.setPushTime(cursor.getLong(cursor.getColumnIndex("pushrecord_pushtime")));
				recordlist.add(prb);
			}
			return recordlist;
		}
		return recordlist;
	}

	/*
	 * 从查询结果中读取记录的number值 */
	private int getPushRecordnumberByType(Cursor pushCursor) {
		int recordnumber = 0;
		// Walks every row and overwrites the result each time, so it returns the number from the
		// last row, or 0 when there are no rows.
		if (null != cursor && cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				recordnumber = cursor.getInt(cursor.getColumnIndex("pushrecord_number"));
			}
			return recordnumber;
		}
		return recordnumber;
	}

	/**
	 * Fills every column except pushrecord_id, so inserts let the database assign the id while
	 * updates rewrite all other fields, including the min and max versions that the read mapping
	 * does not load.
	 */
	private ContentValues changeContentValueByBean(IPushRecordBean prb) {
		ContentValues cv = new ContentValues();
		cv.put("pushrecord_type", prb.getType());
		cv.put("pushrecord_message", prb.getMessage());
		cv.put("pushrecord_title", prb.getTitle());
		cv.put("pushrecord_number", prb.getNumber());
		cv.put("pushrecord_timestamp", prb.getTimestamp());
		cv.put("pushrecord_visible", prb.getVisible());
		cv.put("pushrecord_minversion", prb.getMinVersion());
		cv.put("pushrecord_maxversion", prb.getMaxVersion());
		cv.put("pushrecord_notice", prb.getNotice());
		cv.put("pushrecord_iconurl", prb.getIconUrl());
		cv.put("pushrecord_isreadtime", prb.getIsreadTime());
		cv.put("pushrecord_showtime", prb.getShowTime());
		cv.put("pushrecord_endshowtime", prb.getEndShowTime());
		cv.put("pushrecord_displayusage", prb.getDisplayUsage());
		cv.put("pushrecord_pushtime", prb.getPushTime());
		return cv;
	}

	/**
	 * Dropping is not handled here and yields null.
	 */
	@Override
	public Object executeDrop(SQLiteDatabase db) {
		return null;
	}
}
