package com.drarivik.ShouJiKongService.localmedia.image.db;

import java.util.Map;

public class TableBase {

    public final static String COL_TYPE_TEXT = "TEXT";
    public final static String COL_TYPE_INT = "INT";
    public final static String COL_TYPE_LONG = "LONG";
    public static final String COL_TYPE_FLOAT = "FLOAT";
    
    /**
     * An INTEGER PRIMARY KEY column aliases the SQLite rowid.
     */
    public static final String COL_TYPE_AUTO_ID = "INTEGER PRIMARY KEY";
    public static final String COL_TYPE_AUTOINCREMENT_ID = "INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * Produces "CREATE TABLE IF NOT EXISTS t(col type,...)". Running it against an existing table
     * does nothing and never alters its columns.
     */
    protected static String createTable(String tableName,
            Map<String, String> columnsMap) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS " + tableName + "(");

        Object[] array = columnsMap.keySet().toArray();
        for (Object columnName : array) {
            sb.append(columnName + " " + columnsMap.get(columnName));
            // Compares by identity with the last key to leave out the trailing comma. An empty map
            // yields "t()", which SQLite rejects.
            if (columnName != array[array.length - 1]) {
                sb.append(",");

            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 删除table，工具方法
     */
    protected static String dropTable(String tableName) {
        StringBuffer sb = new StringBuffer();
        sb.append("DROP TABLE IF EXISTS " + tableName);
        return sb.toString();
    }
}
