/*
 * Maps numeric action codes to operations on the timeline_ad table. getAction picks the branch in
 * each execute method, and getNeedHandleData supplies its argument: a package name string for
 * by-name queries, deletes and updates, or a bean or list of beans for inserts. Queries run in two
 * steps: getCursor opens a cursor for the action, then executeQuery turns it into a TimeLineAdBean
 * list or a single TimeLineAdBean under the same action. Inserts wrap each incoming object in
 * TimeLineAdBeanConvert, take its clone, and hand it to updateOrInsert, which keys rows by
 * package_name so repeated inserts for one package update its row instead of adding another.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.ITimeLineAdBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.TimeLineAdBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.TimeLineAdBeanConvert;

import java.util.ArrayList;

public class TimeLineAdAdapter extends DbAdapter {

	private static final String TAG = "TimeLineAdAdapter";

	/**
	 * Table name shared by every query, delete, update and insert below.
	 */
	public static final String TABLENAME = "timeline_ad";

	// 查询所有
	public static final int QUERY_ALL_TIMELINEAD_BEANS = 0;

	// 根据包名查询
	public static final int QUERY_TIMELINEAD_BEAN_BY_NAME = 1;

	// 删除所有
	public static final int DELETE_ALL_TIMELINEAD_BEANS = 2;

	// 根据PkName删除
	public static final int DELETE_TIMELINEAD_BEAN_BY_PKNAME = 3;
	
	//插入所有列表项
	public static final int INSERT_ALL_LIST = 4;
	
	//根据pkname或者更新或者插入
	public static final int INSERT_OR_UPDATE_BY_PKNAME = 5;
	
	//根据包名更新
	public static final int UPDATA_TIMELINE_BEAN_BY_PKNAME = 6;
	
	/**
	 * Returns null when the database is missing or closed, for any action other than the two query
	 * codes, or when the by-name query has no package name; executeQuery treats a null cursor as
	 * no result.
	 */
	@Override
	public Cursor getCursor(SQLiteDatabase db) {
		Cursor cursor = null;
		if (db == null || !db.isOpen())
			return cursor;

		switch (getAction()) {
		case QUERY_ALL_TIMELINEAD_BEANS:	//查询所有
			cursor = db.query(TABLENAME, AppCostants.allTimeLineAdColumns,
					null, null, null, null, null);
			break;
		case QUERY_TIMELINEAD_BEAN_BY_NAME:		//查询根据包名
			// This cast assumes the handled data is a String; any other type throws
			// ClassCastException here, whereas the delete and update branches test with instanceof
			// first.
			String packageName = (String) getNeedHandleData();
			if(packageName != null){
				// Binding the name through the ? placeholder means quotes inside it need no
				// escaping.
				cursor = db.query(TABLENAME, AppCostants.allTimeLineAdColumns,
					"package_name=?", new String[]{packageName+""},
					null, null, null);
			}
			break;
		}
		return cursor;
	}

	@Override
	public Object executeQuery(Cursor cursor) {
		Object objectList = null;
		if (cursor == null)
			return objectList;

		switch (getAction()) {
		case QUERY_ALL_TIMELINEAD_BEANS:
			objectList = parseAllData(cursor);
			break;

		case QUERY_TIMELINEAD_BEAN_BY_NAME:
			objectList = parseOneData(cursor);
			break;
		}

		return objectList;
	}

	@Override
	public Object executeDelete(SQLiteDatabase writedb) {
		Object result = null;
		switch (getAction()) {
		case DELETE_ALL_TIMELINEAD_BEANS:	//删除所有
			writedb.delete(TABLENAME, null, null);
			break;
		case DELETE_TIMELINEAD_BEAN_BY_PKNAME:		//根据PkName删除
			Object obj = getNeedHandleData();
			if (obj instanceof String) {
				String PKType = (String) obj;
				if(PKType != null){
					result = (Integer) writedb
							.delete(TABLENAME, "package_name=? ", 
									new String[] { PKType });
				}
			}
			break;
		}
		return result;
	}

	@Override
	public Object executeUpdata(SQLiteDatabase writedb) {
		Object result = null;
		int action = getAction();
		switch (action) {
		case UPDATA_TIMELINE_BEAN_BY_PKNAME:	//根据包名更新
			Object obj = getNeedHandleData();
			if (obj instanceof String) {
				String PKType = (String) obj;
				if(PKType != null){
					ContentValues cv = new ContentValues();
					cv.put("package_name", PKType);
					result = (Integer) writedb
							.update(TABLENAME, cv, "package_name=? ", new String[] { PKType });
				}
			}
			break;
		}
		return result;
	}

	@Override
	public Object executeInsert(SQLiteDatabase writedb) {
		switch (getAction()) {
		case INSERT_ALL_LIST:// 插入所有列表项
			Object sqlData = getNeedHandleData();
			// Each non-null element is wrapped in TimeLineAdBeanConvert and its clone() result is
			// collected in nList before any write; null elements are skipped.
			if (sqlData instanceof ArrayList<?>) {
				ArrayList<Object> list = (ArrayList<Object>) sqlData;
				ArrayList<ITimeLineAdBean> nList = new ArrayList<ITimeLineAdBean>();
				for (Object appStat : list) {
					if (appStat != null) {
						ITimeLineAdBean timeLineAdBean = new TimeLineAdBeanConvert(appStat);
						nList.add(timeLineAdBean.clone());
					}
				}

				// The size check is on the input list, so a list holding only nulls still opens
				// and commits an empty transaction.
				if (list != null && list.size() >= 1) {
                    try {
                        // An exception on any row skips setTransactionSuccessful, so
                        // endTransaction in finally ends the transaction on writedb as failed; the
                        // exception is only printed, not rethrown.
                        writedb.beginTransaction();
                        for (ITimeLineAdBean appItem : nList) {
                            updateOrInsert(getReadDatabase(), getReadDatabase(), appItem);
                        }
                        writedb.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        writedb.endTransaction();
                    }
				}
			}
			break;
		case INSERT_OR_UPDATE_BY_PKNAME:// 根据包名插入或更新单项
			Object sqlData2 = getNeedHandleData();
			// The single-item path has no transaction and no exception handling, so a failure
			// reaches the caller.
			if (sqlData2 != null) {
				ITimeLineAdBean timeLineAdBean = new TimeLineAdBeanConvert(sqlData2);
				updateOrInsert(getReadDatabase(), getReadDatabase(), timeLineAdBean.clone());
			}
			break;
		}
		return null;
	}

	@Override
	public Object executeDrop(SQLiteDatabase writedb) {
	
		return null;
	}

	@Override
	public Object executeOther(SQLiteDatabase readDb, SQLiteDatabase writeDb) {
		switch (getAction()) {
			case 0:
			default:
				break;
		}
		return null;
	}
	
	//解析查到的所有数据
	private Object parseAllData(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				ArrayList<TimeLineAdBean> list = new ArrayList<TimeLineAdBean>();
				int pkNameIndex = cursor.getColumnIndex("package_name");
				int idIndex = cursor.getColumnIndex("app_id");
				int timeIndex = cursor.getColumnIndex("push_time");
				int reportTimeIndex=cursor.getColumnIndex("report_time");
				int levelIndex=cursor.getColumnIndex("start_index");
				do {
					String pkName  = cursor.getString(pkNameIndex);
					int level = cursor.getInt(levelIndex);
					int id = cursor.getInt(idIndex);
					String pushTime = cursor.getString(timeIndex);
					String reportTime = cursor.getString(reportTimeIndex);

					TimeLineAdBean timeLineAdBean = new TimeLineAdBean(id, level, pkName, pushTime, reportTime);
					list.add(timeLineAdBean);
				} while (cursor.moveToNext());
				return list;
			}
		}
		return null;
	}

	//解析查到的一条数据
	private TimeLineAdBean parseOneData(Cursor cursor) {
		TimeLineAdBean ret = null;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				int pkNameIndex = cursor.getColumnIndex("package_name");
				int idIndex = cursor.getColumnIndex("app_id");
				int timeIndex = cursor.getColumnIndex("push_time");
				int reportTimeIndex=cursor.getColumnIndex("report_time");
				int levelIndex=cursor.getColumnIndex("start_index");
				
				String pkName  = cursor.getString(pkNameIndex);
				int level = cursor.getInt(levelIndex);
				int id = cursor.getInt(idIndex);
				String pushTime = cursor.getString(timeIndex);
				String reportTime = cursor.getString(reportTimeIndex);
				ret = new TimeLineAdBean(id, level, pkName, pushTime, reportTime);
				return ret;
			}
		}
		return ret;
	}
	
	//插入时先查询有没有，如果有则更新，如果没有则插入
	private void updateOrInsert(SQLiteDatabase readDb, SQLiteDatabase writeDb,
			ITimeLineAdBean bean) {
		if(bean == null || TextUtils.isEmpty(bean.getPkname())){
			return;
		}
		Cursor cursor = null;
		String PKname = null;
		
		cursor = readDb.query(
				TABLENAME,
				AppCostants.allTimeLineAdColumns,
				"package_name=?",
				new String[] { bean.getPkname() + "" }, null, null, null);

		// PKname stays null when no row matches, which selects the insert branch below.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					PKname = cursor
							.getString(cursor
									.getColumnIndex("package_name"));
				}
			}
		}
		// The cursor is closed before writing so it is not left open across the update or insert.
		if (cursor != null)
			cursor.close();
		
		ContentValues cv = new ContentValues();

		if (!TextUtils.isEmpty(PKname)) {
			cv.put("package_name",PKname);
			cv.put("app_id", bean.getAppId());
			cv.put("push_time", bean.getPushTime());
			cv.put("report_time", bean.getReportTime());
			cv.put("start_index", bean.getStartIndex());

			// The where clause uses the bean's name, which equals PKname because the lookup
			// matched on it, so the update hits the rows found above.
			writeDb.update(TABLENAME, cv, "package_name=?",new String[] { bean.getPkname() + "" });
		} else {
			cv.clear();
			
			cv.put("app_id", bean.getAppId());
			cv.put("push_time", bean.getPushTime());
			cv.put("report_time", bean.getReportTime());
			cv.put("start_index", bean.getStartIndex());
			cv.put("package_name", bean.getPkname());
			writeDb.insert(TABLENAME, "", cv);
		}
	}
}
