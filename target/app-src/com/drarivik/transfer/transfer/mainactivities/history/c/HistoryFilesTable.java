package com.drarivik.transfer.transfer.mainactivities.history.c;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

/**
 * 历史记录文件数据表
 * 
 */
public class HistoryFilesTable extends TableBase {
	/**
	 * After the table name, the arguments alternate column name and column type and must stay
	 * paired.
	 */
	public static String getCreateSql() {
		return createTable("history_files",
				"id",
				"INTEGER PRIMARY KEY AUTOINCREMENT",
				"pid",
				"INT",
				"file_name",
				"TEXT",
				"file_type",
				"INT",
				"src_path",
				"TEXT",
				"thumb_path",
				"TEXT",
				"is_finished",
				"INT");
	}
}
