/*
 * Describes the five VIDEO_SCAN_PATH columns as greenDAO Property objects whose ordinals match the
 * cursor offsets in VideoScanPathDao; VideoScanRuleId, declared with primitive long, is the
 * property the to-many query filters on.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity VideoScanPath.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class VideoScanPathDao$Properties {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property ScanRecursiveDepth = new Property(1, Integer.class, "scanRecursiveDepth", false, "SCAN_RECURSIVE_DEPTH");
    public final static Property SubPaths = new Property(2, String.class, "subPaths", false, "SUB_PATHS");
    public final static Property RootPath = new Property(3, String.class, "rootPath", false, "ROOT_PATH");
    public final static Property VideoScanRuleId = new Property(4, long.class, "videoScanRuleId", false, "VIDEO_SCAN_RULE_ID");
}
