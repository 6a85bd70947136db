/*
 * Lists videos recorded in a database file in the app's own databases directory, opened read-only.
 * queryVideoList reads each VIDEO_SCAN_RESULT row and keeps only the rows whose file still exists.
 * The name and size come from the file system, and the id, thumbnail and duration come from the
 * row. It returns null when the context is null or the database can't be opened; otherwise it
 * returns a list that may be empty, even after a query error.
 */
package com.drarivik.export_jar.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;

import java.io.File;
import java.util.ArrayList;

public class VideoScanner {
	
	private static final String	TAG	= VideoScanner.class.getSimpleName();
	
	
	/** 
	 * 从外部数据库读取视频
	 *@param	context 上下文对象
	 *@return	视频列表
	 */
	public static ArrayList<VideoInfo> queryVideoList(Context context){
		
		if( context == null )
			return null;
		
		SQLiteDatabase db = openVideoDatabase(context,"video_audio_classify.db");
		if( db == null ){
			return null;
		}
		
		Cursor cursor = null;
		ArrayList<VideoInfo> listItem = new ArrayList<VideoInfo>();
		VideoInfo item = null;
		
		try {
			cursor = db.query(
					"VIDEO_SCAN_RESULT",
					new String[]{
							"_id",
							"FILE_PATH",
							"THUMBNAIL_PATH",
							"DURATION"
					},null,null,null,null,null);
			
			if( cursor != null ){
				if( cursor.getCount() > 0 ){
					if( cursor.moveToFirst() ){
						do{
							String strPath = cursor.getString(1);
							// Rows whose file no longer exists are dropped, so the list follows
							// what is on disk rather than the table.
							File file = new File(strPath);
							if( !file.exists()){
								item = null;
							} else{
								item = new VideoInfo();
								item.setId(cursor.getLong(0));
								item.setDisplay_name(file.getName());
								item.setPath(strPath);
								item.setSize(file.length());
								item.setThumb_path(cursor.getString(2));
								item.setDuration(cursor.getLong(3));
							}
							
							if(item != null){
								listItem.add(item);
							}
						}while(cursor.moveToNext());
					}
				}
			}
		}catch (Exception e) {
			AppLog.Logger.logException(TAG, e);
		}finally{
			if( cursor != null ){
				try{
					cursor.close();
				}catch(Exception e){ }
			}
			
			// Each call opens its own database handle, so this finally block closes both the
			// cursor and the database on every path.
			if( db != null ){
				db.close();
			}
		}
		return listItem;
	}

	
	/** 
	 * 打开数据库
	 *@param	dbName	数据库名
	 *@return	数据库实例
	 */
	private static SQLiteDatabase openVideoDatabase(Context context,String dbName){
		SQLiteDatabase db = null;
		try{
			if( context != null ){
				File file = context.getDatabasePath(dbName);         // 程序内置的目录 data/data/包名/databases/
				// A read-only open does not create a missing file; the resulting exception is
				// logged and null is returned.
				db = SQLiteDatabase.openDatabase(file.getAbsolutePath(),
						null, SQLiteDatabase.OPEN_READONLY);
			}
		}catch(Exception e){
			AppLog.Logger.logException(TAG, e);
		}
		return db;
	}
}
