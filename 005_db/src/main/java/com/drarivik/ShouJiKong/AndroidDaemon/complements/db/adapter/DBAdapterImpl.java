package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The operations each table adapter implements; DbAdapter.startDo picks one by the command type.
 */
public interface DBAdapterImpl {
	Cursor getCursor(SQLiteDatabase readDatabase);

	Object executeQuery(Cursor cursor);

	Object executeDelete(SQLiteDatabase writeDatabase);

	Object executeDrop(SQLiteDatabase writeDatabase);

	Object executeInsert(SQLiteDatabase writeDatabase);

	Object executeUpdata(SQLiteDatabase writeDatabase);

	Object executeOther(SQLiteDatabase readDatabase, SQLiteDatabase writeDatabase);
}
