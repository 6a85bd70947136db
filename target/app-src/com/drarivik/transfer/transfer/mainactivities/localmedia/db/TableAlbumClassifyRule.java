package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

/**
 * Schema for the album classify rule table. Cursor indexes follow the DEFAULT_PROJECTION order,
 * which differs from the create order, so the two lists can be changed independently.
 */
public class TableAlbumClassifyRule extends TableBase {
    // 表名
    public static final String TABLE_NAME = "album_classify_rule";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_PATH_KEYWORD = "path_keyword";
    public static final String COLUMN_SKIP_PATH_KEYWORD = "skip_path_keyword";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_ZH_MARK = "zh_mark";
    public static final String COLUMN_HAS_PICTURE_RULE = "has_picture_rule";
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
        // IF NOT EXISTS leaves an existing table untouched, so a column added here reaches old
        // installs only through an upgrade step. Rows inserted without priority get 0 and rows
        // without group_type get 3.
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
