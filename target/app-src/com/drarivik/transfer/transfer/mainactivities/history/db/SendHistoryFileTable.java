package com.drarivik.transfer.transfer.mainactivities.history.db;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

public class SendHistoryFileTable extends TableBase {
	/**
	 * Same columns as recv_history_file. COLUMNS must match the create statement's order.
	 */
	public static final String[] COLUMNS = new String[] { "id", "pid", "name",
			"type", "size", "src", "thumb", "is_finished", "raw_data", "prop1",
			"prop2", "prop3", "prop4" };

	public static String getCreateSql() {
		return createTable("send_history_file", "id",
				"INTEGER PRIMARY KEY AUTOINCREMENT", "pid", "INT", "name",
				"TEXT", "type", "INT", "size", "LONG", "src", "TEXT", "thumb",
				"TEXT", "is_finished", "INT", "raw_data", "BLOB", "prop1",
				"TEXT", "prop2", "TEXT", "prop3", "TEXT", "prop4", "TEXT");
	}

}
