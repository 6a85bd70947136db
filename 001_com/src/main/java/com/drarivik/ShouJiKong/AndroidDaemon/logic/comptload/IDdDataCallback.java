package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

/**
 * Lets a loaded component run a database command through the host (action, data, command type
 * 1-6, table name).
 */
public interface IDdDataCallback {
	Object handleSQL(String cmdType, Object vals, short dbType, String extra);
}
