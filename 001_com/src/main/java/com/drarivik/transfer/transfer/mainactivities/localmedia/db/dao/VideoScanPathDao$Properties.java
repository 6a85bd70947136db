package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import a.a.a.g;

/**
 * Properties of entity VideoScanPath.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class VideoScanPathDao$Properties {
    /**
     * Positions 0 to 4 match the readEntity offsets. VideoScanRuleId uses primitive long to match
     * the NOT NULL foreign key column.
     */
    public final static g Id = new g(0, Long.class, "id", true, "_id");
    public final static g ScanRecursiveDepth = new g(1, Integer.class, "scanRecursiveDepth", false, "SCAN_RECURSIVE_DEPTH");
    public final static g SubPaths = new g(2, String.class, "subPaths", false, "SUB_PATHS");
    public final static g RootPath = new g(3, String.class, "rootPath", false, "ROOT_PATH");
    public final static g VideoScanRuleId = new g(4, long.class, "videoScanRuleId", false, "VIDEO_SCAN_RULE_ID");
}
