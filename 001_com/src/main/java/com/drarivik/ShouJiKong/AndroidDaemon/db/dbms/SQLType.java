package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms;

/**
 * Kind of a table operation handed to runSql and the table proxies. The ordinal is
 * what crosses the binder to the daemon, which indexes {@link #values} with it, so the order is
 * fixed.
 */
public enum SQLType {
	INSERT, DELETE, UPDATA, DROP, QUERY, OTHER;

	/** The constants by ordinal, as the daemon side reads a type sent as an int. */
	public static final SQLType[] values = values();
}
