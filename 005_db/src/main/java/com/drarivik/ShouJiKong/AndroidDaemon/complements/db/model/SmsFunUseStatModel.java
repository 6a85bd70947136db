package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.AppCostants.SmsFunStatDbParams;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.ShoujikongDbHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.ISmsFunUseItem;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.SmsFunUseItemBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean.SmsFunUseItemConvert;

/**
 * Model of the SMS-filter function use counts: one row per function type and time, whose count
 * grows with each added use. Actions: 1 all data by type then row id, 2 add one use, 4 delete all.
 */
public class SmsFunUseStatModel extends IDatabaseModel {
	private static SmsFunUseStatModel instance;

	private SmsFunUseStatModel() {
		mModelType = ModelType.Model_SmsFunUse;
	}

	public static synchronized SmsFunUseStatModel getInstance() {
		if (instance == null) {
			instance = new SmsFunUseStatModel();
		}
		return instance;
	}

	@Override
	protected boolean loadDbData() {
		return true;
	}

	@Override
	protected void saveDbData() {
	}

	@Override
	public synchronized Object handleSQL(int action, Object SQlData, short type) {
		SQLiteDatabase db = ShoujikongDbHelper.newInstance().getWritableDatabase();
		String table = SmsFunStatDbParams.TABLE_NAME;
		switch (action) {
		case 1: { // ACTION_GET_ALLDATA
			SparseArray<SparseArray<ISmsFunUseItem>> all = new SparseArray<SparseArray<ISmsFunUseItem>>();
			Cursor c = db.query(table, null, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					SmsFunUseItemBean item = new SmsFunUseItemBean();
					item.setmFunType(c.getInt(c.getColumnIndex(SmsFunStatDbParams.KEY_FUN_TYPE)));
					item.setmUseNum(c.getInt(c.getColumnIndex(SmsFunStatDbParams.KEY_FUN_USENUM)));
					item.setmTime(c.getLong(c.getColumnIndex(SmsFunStatDbParams.KEY_FUN_TIME)));
					SparseArray<ISmsFunUseItem> ofType = all.get(item.getmFunType());
					if (ofType == null) {
						ofType = new SparseArray<ISmsFunUseItem>();
						all.put(item.getmFunType(), ofType);
					}
					ofType.put(c.getInt(c.getColumnIndex(SmsFunStatDbParams.KEY_ID)), item);
				}
			} finally {
				c.close();
			}
			return all;
		}
		case 2: { // ACTION_ADD_ONEITEM: adds the item's uses to its type and time row
			ISmsFunUseItem item = new SmsFunUseItemConvert(SQlData).clone();
			String[] args = { String.valueOf(item.getmFunType()), String.valueOf(item.getmTime()) };
			int uses = item.getmUseNum();
			Cursor c = db.query(table, new String[] { SmsFunStatDbParams.KEY_FUN_USENUM },
					SmsFunStatDbParams.KEY_FUN_TYPE + "=? and " + SmsFunStatDbParams.KEY_FUN_TIME + "=?", args, null, null, null);
			boolean exists;
			try {
				exists = c.moveToFirst();
				if (exists) {
					uses += c.getInt(0);
				}
			} finally {
				c.close();
			}
			ContentValues cv = new ContentValues();
			cv.put(SmsFunStatDbParams.KEY_FUN_TYPE, item.getmFunType());
			cv.put(SmsFunStatDbParams.KEY_FUN_USENUM, uses);
			cv.put(SmsFunStatDbParams.KEY_FUN_TIME, item.getmTime());
			if (exists) {
				db.update(table, cv, SmsFunStatDbParams.KEY_FUN_TYPE + "=? and " + SmsFunStatDbParams.KEY_FUN_TIME + "=?", args);
			} else {
				db.insert(table, null, cv);
			}
			((SmsFunUseItemBean) item).setmUseNum(uses);
			return item;
		}
		case 4: // ACTION_DEL_ALLDATA
			return db.delete(table, null, null);
		}
		return null;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(SmsFunStatDbParams.SQL_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SmsFunStatDbParams.SQL_CREATE_TABLE);
	}
}
