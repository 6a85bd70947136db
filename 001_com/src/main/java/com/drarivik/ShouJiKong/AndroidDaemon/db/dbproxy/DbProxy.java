package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;

/**
 * Stands in the UI process for one of the daemon's tables: runs a named statement there through
 * the daemon's binder service and hands back its answer.
 */
public interface DbProxy {
	Object execute(String sql, Object param, SQLType type);
}
