package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import a.a.a.g;

/**
 * Properties of entity VideoHitRule.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class VideoHitRuleDao$Properties {
    /**
     * The first argument is the column position, equal to the readEntity offset and one less than
     * the bindValues index. Only Id passes true, marking the key column.
     */
    public final static g Id = new g(0, Long.class, "id", true, "_id");
    public final static g GroupType = new g(1, Integer.class, "groupType", false, "GROUP_TYPE");
    public final static g AppType = new g(2, Integer.class, "appType", false, "APP_TYPE");
    public final static g IconUrl = new g(3, String.class, "iconUrl", false, "ICON_URL");
    public final static g Valid = new g(4, Boolean.class, "valid", false, "VALID");
    public final static g Names = new g(5, String.class, "names", false, "NAMES");
    public final static g Cnames = new g(6, String.class, "cnames", false, "CNAMES");
    public final static g Rank = new g(7, Long.class, "rank", false, "RANK");
    public final static g HitPaths = new g(8, String.class, "hitPaths", false, "HIT_PATHS");
    public final static g SkipPaths = new g(9, String.class, "skipPaths", false, "SKIP_PATHS");
    /**
     * long.class rather than Long.class matches the primitive field and the NOT NULL column.
     */
    public final static g ClassifyId = new g(10, long.class, "classifyId", false, "CLASSIFY_ID");
}
