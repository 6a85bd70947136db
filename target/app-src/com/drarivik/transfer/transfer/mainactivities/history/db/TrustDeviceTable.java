package com.drarivik.transfer.transfer.mainactivities.history.db;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

public class TrustDeviceTable extends TableBase {
	/**
	 * Names are camelCase, unlike the snake_case history tables. Queries must use these exact
	 * spellings.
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
			"popupMaxTimes" };

	public static String getCreateSql() {
		// lastDenyTime and its type LONG sit on separate lines but still form one pair. An odd
		// argument count would shift every later column.
		return createTable("trust_device", 
                "id", "INTEGER PRIMARY KEY AUTOINCREMENT",
                "identity","TEXT", 
                "mac", "TEXT", 
                "devName","TEXT",
                "devCategory", "TEXT", 
                "devModel", "TEXT", 
                "lastConnectTime","LONG",
                "firstConnectTime", "LONG", 
                "isTrust","INT", 
                "lastDenyTime", 
                "LONG", 
                "popupIntervalTime", "LONG", 
                "popupAskTimes", "INT", 
                "popupMaxTimes", "INT");
	}
}
