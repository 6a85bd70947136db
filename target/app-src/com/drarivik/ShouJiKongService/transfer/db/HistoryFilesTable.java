package com.drarivik.ShouJiKongService.transfer.db;

import com.drarivik.ShouJiKongService.localmedia.image.db.TableBase;

import java.util.HashMap;
import java.util.Map;

public final class HistoryFilesTable extends TableBase{
	/**
	 * The indexes below follow this order, so reordering the array changes the type each column
	 * gets.
	 */
	public static final String[] COLUMNS = new String[] {
        "id",
        "pid",
        "file_name",
        "file_type",
        "src_path",
        "thumb_path",
        "is_finished"
};
	
	public static final String CREATE_TABLE_SQL;
	public static final String DROP_TABLE_SQL;
	static {
		// HashMap keeps no insertion order, so any column order in the generated SQL comes from
		// TableBase, not from COLUMNS.
		Map<String, String> map = new HashMap<String, String>();
		map.put(COLUMNS[0], "INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(COLUMNS[1], "INT");
		map.put(COLUMNS[2], "TEXT");
		map.put(COLUMNS[3], "INT");
		map.put(COLUMNS[4], "TEXT");
		map.put(COLUMNS[5], "TEXT");
		map.put(COLUMNS[6], "INT");

		CREATE_TABLE_SQL = TableBase.createTable("history_files",map);
		DROP_TABLE_SQL = TableBase.dropTable("history_files");
	}
}
