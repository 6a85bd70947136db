package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

/**
 * Schema for directory scan rules. scan_paths and scan_file_types each hold a whole list in one
 * TEXT column. Cursor indexes follow the DEFAULT_PROJECTION order.
 */
public class TableScanDirectoryRule extends TableBase {
    // 表名
    public static final String TABLE_NAME = "scan_directory_rule";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_RANK = "rank";
    public static final String COLUMN_ZH_MARK = "zh_mark";
    public static final String COLUMN_SCAN_PATHS = "scan_paths";
    public static final String COLUMN_SCAN_FILE_TYPES = "scan_file_types";
    public static final String COLUMN_GROUP_TYPE = "group_type";
    public static final String COLUMN_CNAMES_DESC = "cnames_desc";
    public static final String COLUMN_ICON_URL = "icon_url";

    public static final String COLUMN_ID = "id";

    /**
     * 默认字段
     */
    public static final String[] DEFAULT_PROJECTION = new String[]{
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_PACKAGE_NAME,
            COLUMN_TYPE,
            COLUMN_RANK,
            COLUMN_ZH_MARK,
            COLUMN_SCAN_PATHS,
            COLUMN_SCAN_FILE_TYPES,
            COLUMN_GROUP_TYPE,
            COLUMN_ICON_URL,
            COLUMN_CNAMES_DESC
    };

    /**
     * 建表语句
     */
    public static String buildCreateStmt() {
        // IF NOT EXISTS keeps an existing table as it is, so added columns need an upgrade step.
        // rank defaults to 0 and group_type defaults to 3.
        return createTable(
                TABLE_NAME,
                COLUMN_ID, COL_TYPE_AUTOINCREMENT_ID,
                COLUMN_NAME, COL_TYPE_TEXT,
                COLUMN_PACKAGE_NAME, COL_TYPE_TEXT,
                COLUMN_TYPE, COL_TYPE_INT,
                COLUMN_RANK, COL_TYPE_INT + " default 0",
                COLUMN_ZH_MARK, COL_TYPE_TEXT,
                COLUMN_SCAN_PATHS, COL_TYPE_TEXT,
                COLUMN_SCAN_FILE_TYPES, COL_TYPE_TEXT,
                COLUMN_GROUP_TYPE, COL_TYPE_INT + " default 3",
                COLUMN_ICON_URL, COL_TYPE_TEXT,
                COLUMN_CNAMES_DESC, COL_TYPE_TEXT
        );
    }
}
