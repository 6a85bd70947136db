/*
 * Describes each MUSIC_SCAN_PATH column by ordinal, Java type, field name, primary-key flag and
 * column name, in the order MusicScanPathDao reads and binds them.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MusicScanPath.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class MusicScanPathDao$Properties {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property ScanRecursiveDepth = new Property(1, Integer.class, "scanRecursiveDepth", false, "SCAN_RECURSIVE_DEPTH");
    public final static Property SubPaths = new Property(2, String.class, "subPaths", false, "SUB_PATHS");
    public final static Property RootPath = new Property(3, String.class, "rootPath", false, "ROOT_PATH");
    /**
     * This is the filter of the per-rule path list query, and it maps to the NOT NULL foreign-key
     * column.
     */
    public final static Property MusicScanRuleId = new Property(4, long.class, "musicScanRuleId", false, "MUSIC_SCAN_RULE_ID");
}
