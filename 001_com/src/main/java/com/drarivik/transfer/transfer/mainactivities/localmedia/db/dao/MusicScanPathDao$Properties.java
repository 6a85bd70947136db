package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import a.a.a.g;

/**
 * Properties of entity MusicScanPath.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class MusicScanPathDao$Properties {
    /**
     * The first argument is the column position used in createTable and readEntity. Only Id is the
     * primary key.
     */
    public final static g Id = new g(0, Long.class, "id", true, "_id");
    public final static g ScanRecursiveDepth = new g(1, Integer.class, "scanRecursiveDepth", false, "SCAN_RECURSIVE_DEPTH");
    public final static g SubPaths = new g(2, String.class, "subPaths", false, "SUB_PATHS");
    public final static g RootPath = new g(3, String.class, "rootPath", false, "ROOT_PATH");
    /**
     * long.class matches the primitive field and the NOT NULL column.
     */
    public final static g MusicScanRuleId = new g(4, long.class, "musicScanRuleId", false, "MUSIC_SCAN_RULE_ID");
}
