/*
 * Keeps one game entry per package_name in game_box_table, holding type, memory_size and app_name.
 * Each override switches on getAction(). getCursor builds a cursor over all rows or over one
 * package, and executeQuery turns it into a list of GameBoxBean or a single bean. Writes can
 * delete one package or a list of packages in a transaction, set type to 3 for one package, upsert
 * one converted bean through executeOther, or upsert a list inside a transaction through
 * executeInsert. Both upsert paths go through updateOrInsert, which looks the package up first and
 * then either updates or inserts.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.GameBoxBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.GameBoxBeanConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.IGameBoxBean;

import java.util.ArrayList;

public class GameBoxAdapter extends DbAdapter {
	
	private static final String TAG = "GameBoxAdapter";
	/**
	 * 查询入数据库所有信息
	 */
	public static final int QUERY_ALL_GAMEBOX_BEANS = 0;
	
	/**
	 *根据包名查找所有的录入信息
	 */
	public static final int QUERY_GAMEBOX_BEAN_BY_NAME = 4;
	
	/**
	 * 根据包名删除
	 */
	public static final int DELETE_GAMEBOX_BEAN_BY_PKNAME = 1;
	
	/**
	 * 删除部分数据
	 */
	public static final int DELETE_GAMEBOX_BEANS = 6;
	
	/**
	 * 根据包名更新状态
	 */
	public static final int UPDATA_GAMEBOX_BEAN_BY_PKNAME = 5;
	
	/**
	 * 更新或者插入服务器更新数据
	 */
	public static final int INSERT_OR_UPDATE_BY_PKNAME = 2;
	
	/**
	 * 全量插入
	 */
	public static final int INSERT_ALL_LIST = 3;
	
	
	public static final String TABLENAME = "game_box_table";
	
	
	/**
	 * Passes the action, data and type unchanged to the base class handleSQL.
	 */
	public void SQLLiteHandle(int action, Object SQlData, short type){
		super.handleSQL(action, SQlData, type);
	}
	
	@Override
	public Cursor getCursor(SQLiteDatabase readDatabase) {
		Cursor cursor = null;
		// A null or closed database gives a null cursor, and executeQuery then returns null.
		if (readDatabase == null || !readDatabase.isOpen()) {
			return cursor;
		}
		switch (getAction()) {
		case QUERY_ALL_GAMEBOX_BEANS:
		{
			cursor  = readDatabase.query(TABLENAME, AppCostants.AllGameBoxColumns, null, null, null, null, null);
		}
			break;
		case QUERY_GAMEBOX_BEAN_BY_NAME:
		{
			// The data must be a String package name; if it is null, the cursor stays null.
			String PKname = (String)getNeedHandleData();
			if (PKname!=null) {
				cursor = readDatabase.query(TABLENAME, AppCostants.AllGameBoxColumns, "package_name=?", 
						new String[]{PKname}, null, null, null);
			}
			
		}
		default:
			break;
		}
		return cursor;
	}

	@Override
	public Object executeQuery(Cursor cursor) {
		// Null cursors give null for every action.
		if (cursor == null) {
			return null;
		}
		Object object = null;
		switch (getAction()) {
		case QUERY_ALL_GAMEBOX_BEANS:
			object = parseAllData(cursor);
			break;
		case QUERY_GAMEBOX_BEAN_BY_NAME:
			object = parseOneData(cursor);
			break;
		default:
			break;
		}
		return object;
	}

	@Override
	public Object executeDelete(SQLiteDatabase WriteBatabase) {
		switch (getAction()) {
		case DELETE_GAMEBOX_BEAN_BY_PKNAME:
		{
			// Returns the deleted row count as an Integer when the data is a String; otherwise
			// control reaches the break and null is returned.
			Object needDeletePkName = getNeedHandleData();
			String PKName = null;
			if (needDeletePkName instanceof String) {
				PKName = (String)needDeletePkName;
				if (PKName!=null) {
					return WriteBatabase.delete(TABLENAME, "package_name=? ", 
							new String[]{PKName});
				}
			}
		break;
		}
		case DELETE_GAMEBOX_BEANS:
		{
			Object obj  = getNeedHandleData();
			// Every listed package is deleted inside one transaction. Any exception is swallowed
			// before setTransactionSuccessful runs, so endTransaction rolls back all of the
			// deletes. The result is null either way.
			if (obj instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<IGameBoxBean> list = (ArrayList<IGameBoxBean>)obj;
				if (list!=null) {
					try {
						WriteBatabase.beginTransaction();
						for (IGameBoxBean iGameBoxBean : list) {
							String mPKname = iGameBoxBean.getPkname();
							WriteBatabase.delete(TABLENAME, "package_name=? ", 
									new String[]{mPKname});
						}
						WriteBatabase.setTransactionSuccessful();
						
					} catch (Exception e) {
					}finally{
						WriteBatabase.endTransaction();
					}
				}
			}
			break;
		}
		default:
			break;
		}
		return null;
	}

	@Override
	public Object executeOther(SQLiteDatabase readDatabase,
			SQLiteDatabase WriteBatabase) {
		switch (getAction()) {
		case INSERT_OR_UPDATE_BY_PKNAME:
		{
			// Non-null data is wrapped into an IGameBoxBean and upserted by package name.
			Object needHandleData = getNeedHandleData();
			if (needHandleData !=null) {
				IGameBoxBean bean = new GameBoxBeanConvert(needHandleData);
				updateOrInsert(readDatabase, WriteBatabase, bean);
			}
		}
		default:
			break;
		}
		return null;
	}

	@Override
	public Object executeUpdata(SQLiteDatabase WriteBatabase) {
		switch (getAction()) {
		case UPDATA_GAMEBOX_BEAN_BY_PKNAME:
		{
			Object needUpdatePkName = getNeedHandleData();
			String PKName = null;
			if (needUpdatePkName instanceof String) {
				PKName = (String)needUpdatePkName;
				if (PKName!=null) {
					ContentValues contentValues = new ContentValues();
					// Sets the type column to 3 for the matching package and returns the number of
					// rows updated.
					contentValues.put("type", 3);
					return WriteBatabase.update(TABLENAME, contentValues, "package_name=? ", 
							new String[]{PKName});
				}
			}
		}
		default:
			break;
		}
		return null;
	}

	@Override
	public Object executeInsert(SQLiteDatabase WriteBatabase) {
		switch (getAction()) {
		case INSERT_ALL_LIST:
		{
			Object needHandleData = getNeedHandleData();
			if (needHandleData instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<IGameBoxBean> list = (ArrayList<IGameBoxBean>)needHandleData;
				// Empty lists are skipped. An exception thrown during the loop is swallowed, and
				// endTransaction then rolls the transaction back.
				if (list!=null && list.size()>=1) {
					try {
						WriteBatabase.beginTransaction();
						for (IGameBoxBean iGameBoxBean : list) {
							updateOrInsert(getReadDatabase(), getReadDatabase(), iGameBoxBean);
						}
						WriteBatabase.setTransactionSuccessful();
					} catch (Exception e) {
					}finally{
						WriteBatabase.endTransaction();
					}
					
				}
			}
		}
		default:
			break;
		}
		return null;
	}

	@Override
	public Object executeDrop(SQLiteDatabase WriteBatabase) {
		return null;
	}

	private Object parseAllData(Cursor cursor) {
		ArrayList<GameBoxBean> list = null;

		// Returns null rather than an empty list when there are no rows. Column indexes are looked
		// up once and reused for every row.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			list = new ArrayList<GameBoxBean>();
			int pknameIndex = cursor.getColumnIndex("package_name");
			int typeIndex = cursor.getColumnIndex("type");
			int memory_sizeIndex = cursor.getColumnIndex("memory_size");
			int app_nameIndex = cursor.getColumnIndex("app_name");
			
			// 初始化一条数据
			String pkName = null;
			// These defaults are overwritten straight away by the first row's values.
			int type = -1;
			int memorySize = -1;
			String app_name = "";

			pkName = cursor.getString(pknameIndex);
			type = cursor.getInt(typeIndex);
			memorySize = cursor.getInt(memory_sizeIndex);
			app_name = cursor.getString(app_nameIndex);
			GameBoxBean gameBoxBean = new GameBoxBean(pkName, type, memorySize,app_name);
			list.add(gameBoxBean);
			while (cursor.moveToNext()) {
				pkName = cursor.getString(pknameIndex);
				type = cursor.getInt(typeIndex);
				memorySize = cursor.getInt(memory_sizeIndex);
				app_name = cursor.getString(app_nameIndex);
				gameBoxBean = new GameBoxBean(pkName, type, memorySize,app_name);
				list.add(gameBoxBean);
			}
		}
		return list;
	}

	private GameBoxBean parseOneData(Cursor cursor) {
		GameBoxBean bean = null;

		// Only the first matching row is read, even if several rows share the package.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			int pknameIndex = cursor.getColumnIndex("package_name");
			int typeIndex = cursor.getColumnIndex("type");
			int memory_sizeIndex = cursor.getColumnIndex("memory_size");
			int app_nameIndex = cursor.getColumnIndex("app_name");
			
			// 初始化一条数据
			String pkName = null;
			int type = -1;
			int memorySize = -1;
			String app_name = "";

			pkName = cursor.getString(pknameIndex);
			type = cursor.getInt(typeIndex);
			memorySize = cursor.getInt(memory_sizeIndex);
			app_name = cursor.getString(app_nameIndex);
			bean = new GameBoxBean(pkName, type, memorySize,app_name);

		}
		return bean;
	}

	private void updateOrInsert(SQLiteDatabase readDatabase,
			SQLiteDatabase WriteBatabase, IGameBoxBean gameBoxBean) {
		// Beans with no package name are skipped.
		if (gameBoxBean == null
				|| TextUtils.isEmpty(gameBoxBean.getPkname()))
			return;
		String pkname = null;
		Cursor cursor = readDatabase.query(TABLENAME, new String[] { "package_name",
				"memory_size", "type" }, "package_name=?",
				new String[] {  gameBoxBean.getPkname()}, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				pkname = cursor.getString(cursor.getColumnIndex("package_name"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		ContentValues contentValues = new ContentValues();
		// A row is treated as existing only when the lookup returned a non-empty package_name. In
		// that case all three data columns are rewritten; otherwise a new row is inserted.
		if (!TextUtils.isEmpty(pkname)) {
			contentValues.put("package_name", pkname);
			contentValues.put("type", gameBoxBean.getType());
			contentValues.put("memory_size", gameBoxBean.getMemorySize());
			contentValues.put("app_name", gameBoxBean.getAppName());
			WriteBatabase.update(TABLENAME, contentValues, "package_name=?",
					new String[] { gameBoxBean.getPkname() });
		} else {
			contentValues.clear();
			contentValues.put("package_name", gameBoxBean.getPkname());
			contentValues.put("type", gameBoxBean.getType());
			contentValues.put("memory_size", gameBoxBean.getMemorySize());
			contentValues.put("app_name", gameBoxBean.getAppName());
			WriteBatabase.insert(TABLENAME, "", contentValues);
		}
	}
	
	private ContentValues changeContentValueByBean(IGameBoxBean bean){
		ContentValues cv = new ContentValues();
		cv.put("package_name", bean.getPkname());
		cv.put("memory_size", bean.getMemorySize());
		cv.put("type", bean.getType());
		cv.put("app_name", bean.getAppName());
		return cv;
	}
}
