package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

/**
 * Same columns and defaults as album_classify_rule, kept as a separate table. A change to one
 * schema has to be made to the other by hand, or the two will no longer match.
 */
public class TableAlbumClassifyServerRule extends TableBase {
    // 表名
    public static final String TABLE_NAME = "album_classify_server_rule";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_PATH_KEYWORD = "path_keyword";
    public static final String COLUMN_SKIP_PATH_KEYWORD = "skip_path_keyword";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_ZH_MARK = "zh_mark";
    public static final String COLUMN_HAS_PICTURE_RULE = "has_picture_rule";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_GROUP_TYPE = "group_type";
    public static final String COLUMN_CNAMES_DESC = "cnames_desc";

    public static final String COLUMN_ID = "id";

    /**
     * 默认字段
     */
    public static final String[] DEFAULT_PROJECTION = new String[]{
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_PACKAGE_NAME,
            COLUMN_PATH_KEYWORD,
            COLUMN_TYPE,
            COLUMN_PRIORITY,
            COLUMN_ZH_MARK,
            COLUMN_HAS_PICTURE_RULE,
            COLUMN_SKIP_PATH_KEYWORD,
            COLUMN_GROUP_TYPE,
            COLUMN_ICON_URL,
            COLUMN_CNAMES_DESC
    };

    /**
     * 建表语句
     */
    public static String buildCreateStmt() {
        // IF NOT EXISTS leaves an existing table unchanged. Priority defaults to 0 and group_type
        // defaults to 3.
        return createTable(
                TABLE_NAME,
                COLUMN_ID, COL_TYPE_AUTOINCREMENT_ID,
                COLUMN_NAME, COL_TYPE_TEXT,
                COLUMN_PACKAGE_NAME, COL_TYPE_TEXT,
                COLUMN_PATH_KEYWORD, COL_TYPE_TEXT,
                COLUMN_TYPE, COL_TYPE_INT,
                COLUMN_PRIORITY, COL_TYPE_INT + " default 0",
                COLUMN_ZH_MARK, COL_TYPE_TEXT,
                COLUMN_HAS_PICTURE_RULE, COL_TYPE_INT,
                COLUMN_SKIP_PATH_KEYWORD, COL_TYPE_TEXT,
                COLUMN_GROUP_TYPE, COL_TYPE_INT + " default 3",
                COLUMN_ICON_URL, COL_TYPE_TEXT,
                COLUMN_CNAMES_DESC, COL_TYPE_TEXT
        );
    }
}
