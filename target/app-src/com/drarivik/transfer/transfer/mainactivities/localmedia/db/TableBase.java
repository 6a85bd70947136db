package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

public class TableBase {
    public static final String COL_TYPE_AUTOINCREMENT_ID = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String COL_TYPE_TEXT = "TEXT";
    /**
     * By SQLite's affinity rules, "LONG" gets NUMERIC affinity, not INTEGER.
     */
    public static final String COL_TYPE_LONG = "LONG";
    public static final String COL_TYPE_INT = "INT";
    public static final String COL_TYPE_BLOB = "BLOB";

    /**
     * The column arguments are name/type pairs, e.g. ("t", "id", "INT", "n", "TEXT") gives "CREATE
     * TABLE IF NOT EXISTS t(id INT,n TEXT)". An odd count throws ArrayIndexOutOfBoundsException.
     */
    protected static String createTable(String tableName, String... columns) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append('(');
        // columns holds alternating column names and column types
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // i is advanced here and again by the loop, so each pass consumes one pair and i is
            // always even at the comma check.
            sb.append(columns[i++]).append(' ').append(columns[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    protected static String dropTable(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
