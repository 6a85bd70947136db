package com.drarivik.transfer.transfer.mainactivities.history.db;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

public class RecvHistoryFileTable extends TableBase {
	/**
	 * Same order as the create statement. raw_data is a BLOB, and prop1 to prop4 are TEXT columns
	 * with no meaning fixed here.
	 */
	public static final String[] COLUMNS = new String[] { "id", "pid", "name",
			"type", "size", "src", "thumb", "is_finished", "raw_data", "prop1",
			"prop2", "prop3", "prop4" };

	public static String getCreateSql() {
		// Same schema as send_history_file, but kept in a separate table for received files.
		return createTable("recv_history_file", "id",
				"INTEGER PRIMARY KEY AUTOINCREMENT", "pid", "INT", "name",
				"TEXT", "type", "INT", "size", "LONG", "src", "TEXT", "thumb",
				"TEXT", "is_finished", "INT", "raw_data", "BLOB", "prop1",
				"TEXT", "prop2", "TEXT", "prop3", "TEXT", "prop4", "TEXT");
	}
}
