package com.drarivik.transfer.transfer.mainactivities.history.db;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

public class HistoryFilesTable extends TableBase {

	public static String getCreateSql() {
		// Arguments are name/type pairs. id is assigned by SQLite AUTOINCREMENT.
		return createTable("history_files",
				"id", "INTEGER PRIMARY KEY AUTOINCREMENT",
				"pid", "INT",
				"file_name", "TEXT",
				"file_type", "INT",
				"src_path", "TEXT",
				"thumb_path", "TEXT",
				"is_finished", "INT");
	}
}
