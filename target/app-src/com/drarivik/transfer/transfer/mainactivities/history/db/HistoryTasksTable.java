package com.drarivik.transfer.transfer.mainactivities.history.db;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

public class HistoryTasksTable extends TableBase {
	/**
	 * Same names, in the same order, as getCreateSql. Keep both in step when a column is added.
	 */
	public static final String[] COLUMNS=new String[]{
		"id","start_time","dev_name","num_of_image","num_of_video","num_of_undo",
		"num_of_done","transfered_bytes","total_bytes","thumb_path"
	};
	public static String getCreateSql() {
		return createTable("history_tasks",
				"id", "INTEGER PRIMARY KEY AUTOINCREMENT",
				"start_time", "LONG",
				"dev_name", "TEXT",
				"num_of_image", "INT",
				"num_of_video", "INT",
				"num_of_undo", "INT",
				"num_of_done", "INT",
				"transfered_bytes", "LONG",
				"total_bytes", "LONG",
				"thumb_path", "TEXT");
	}
}
