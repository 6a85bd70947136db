package com.drarivik.ShouJiKongService.localmedia.image.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds every rule loaded from rule.json, installed or not. It is emptied and refilled whenever
 * the database version is raised.
 */
public class TableAlbumClassifyServerRule extends TableBase {
	
	public static final String TABLE_NAME = "album_classify_server_rule";

    /**
     * id
     */
    public static final String COLUMN_ID = "id";
    
	/**
     * 应用名
     */
    public static final String COLUMN_NAME = "name";
    /**
     * 应用包名
     */
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    /**
     * 图片路径关键字
     */
    public static final String COLUMN_PATH_KEYWORD = "path_keyword";
    /**
     * app类型
     */
    public static final String COLUMN_TYPE = "type";
    /**
     * 该规则的优先级
     */
    public static final String COLUMN_PRIORITY = "priority";
    /**
     * 中文备注
     */
    public static final String COLUMN_ZH_MARK = "zh_mark";
    /**
     * 有无图片分类标识
     */
    public static final String COLUMN_HAS_PICTURE_RULE = "has_picture_rule";
    
    /**
     * addPackageRuleDBCaches queries with this projection and then looks up each column by name.
     */
    public static final String[] DEFAULT_PROJECTION = new String[] {
        COLUMN_ID,
        COLUMN_NAME,
        COLUMN_PACKAGE_NAME,
        COLUMN_PATH_KEYWORD,
        COLUMN_TYPE,
        COLUMN_PRIORITY,
        COLUMN_ZH_MARK,
        COLUMN_HAS_PICTURE_RULE
    };
    public static final String DELETE_FROM_TABLE = "delete from " + TABLE_NAME;
    /**
     * Column order follows HashMap iteration, so position in this CREATE statement carries no
     * meaning.
     */
    public static final String CREATE_TABLE = createTable(TABLE_NAME,
            buildColumnsMap());

    protected static Map<String, String> buildColumnsMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(COLUMN_ID, COL_TYPE_AUTOINCREMENT_ID);
        map.put(COLUMN_NAME, COL_TYPE_TEXT);
        map.put(COLUMN_PACKAGE_NAME, COL_TYPE_TEXT);
        map.put(COLUMN_PATH_KEYWORD, COL_TYPE_TEXT);
        map.put(COLUMN_TYPE, COL_TYPE_INT);
        // Seeding never binds priority, so rows here hold 0 and that value is what gets copied
        // into the rule table.
        map.put(COLUMN_PRIORITY, COL_TYPE_INT+" default 0");
        map.put(COLUMN_ZH_MARK, COL_TYPE_TEXT);
        map.put(COLUMN_HAS_PICTURE_RULE, COL_TYPE_INT);
        return map;
    }
	
}
