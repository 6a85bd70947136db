package com.drarivik.transfer.transfer.mainactivities.history.db;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableBase;

public class UsbConnDeviceTable extends TableBase {
	/**
	 * Same device columns as trust_device without the trust and popup fields. ConnectTimes alone
	 * starts with a capital letter.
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
		"ConnectTimes"
        };

	public static String getCreateSql() {
		return createTable("usb_conn_device", 
		                "id","INTEGER PRIMARY KEY AUTOINCREMENT",
		                "identity", "TEXT", 
		                "mac", "TEXT", 
		                "devName", "TEXT",
		                "devCategory", "TEXT", 
		                "devModel", "TEXT", 
		                "lastConnectTime", "LONG",
		                "firstConnectTime", "LONG", 
		                "ConnectTimes", "INT"
				);
	}
}
