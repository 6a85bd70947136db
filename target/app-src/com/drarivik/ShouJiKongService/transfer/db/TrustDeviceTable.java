package com.drarivik.ShouJiKongService.transfer.db;

import com.drarivik.ShouJiKongService.localmedia.image.db.TableBase;

import java.util.HashMap;
import java.util.Map;

public final class TrustDeviceTable extends TableBase {
	/**
	 * The indexes below follow this order. For example, 8 is isTrust, and 11 and 12 are
	 * popupAskTimes and popupMaxTimes.
	 */
	public static final String[] COLUMNS = new String[] {
            "id", 
            "identity", 
            "mac",
            "devName",
            "devCategory",
            "devModel",
            "lastConnectTime", 
            "firstConnectTime", 
            "isTrust",
            "lastDenyTime",
            "popupIntervalTime",
            "popupAskTimes",
            "popupMaxTimes"};
	
	public static final String CREATE_TABLE_SQL;
	public static final String DROP_TABLE_SQL;
	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put(COLUMNS[0], "INTEGER PRIMARY KEY AUTOINCREMENT");
		map.put(COLUMNS[1], "TEXT");
		map.put(COLUMNS[2], "TEXT");
		map.put(COLUMNS[3], "TEXT");
		map.put(COLUMNS[4], "TEXT");
		map.put(COLUMNS[5], "TEXT");
		// The time columns are declared LONG, which has NUMERIC affinity in SQLite, so 64-bit
		// integer values are stored without loss.
		map.put(COLUMNS[6], "LONG");
		map.put(COLUMNS[7], "LONG");
		map.put(COLUMNS[8], "INT");
		map.put(COLUMNS[9], "LONG");
		map.put(COLUMNS[10], "LONG");
		map.put(COLUMNS[11], "INT");
		map.put(COLUMNS[12], "INT");

		CREATE_TABLE_SQL = TableBase.createTable("trust_device",map);
		DROP_TABLE_SQL = TableBase.dropTable("trust_device");
	}
}
