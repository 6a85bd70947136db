package com.drarivik.ShouJiKongService.transfer.db;

import com.drarivik.ShouJiKongService.localmedia.image.db.TableBase;

import java.util.HashMap;
import java.util.Map;

public final class HistoryTasksTable extends TableBase {

	/**
	 * These names are the stored schema and are kept as spelled, including transfered_bytes.
	 * Changing one needs a version bump, because tables are rebuilt only in onUpgrade.
	 */
	public static final String[] COLUMNS = new String[] { 
				"id",
				"start_time",
				"dev_name",
				"num_of_image",
				"num_of_video",
				"num_of_undo", 
				"num_of_done", 
				"transfered_bytes",
				"total_bytes", 
				"thumb_path"};

	public static final String CREATE_TABLE_SQL;
	public static final String DROP_TABLE_SQL;
	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put(COLUMNS[0], "INTEGER PRIMARY KEY AUTOINCREMENT");
		// Under SQLite's affinity rules, LONG gives NUMERIC affinity. 64-bit integers are still
		// stored exactly.
		map.put(COLUMNS[1], "LONG");
		map.put(COLUMNS[2], "TEXT");
		map.put(COLUMNS[3], "INT");
		map.put(COLUMNS[4], "INT");
		map.put(COLUMNS[5], "INT");
		map.put(COLUMNS[6], "INT");
		map.put(COLUMNS[7], "LONG");
		map.put(COLUMNS[8], "LONG");
		map.put(COLUMNS[9], "TEXT");

		CREATE_TABLE_SQL = TableBase.createTable("history_tasks",map);
		DROP_TABLE_SQL = TableBase.dropTable("history_tasks");
	}
}
