/*
 * Describes each MUSIC_HIT_RULE column for building queries. Every Property pairs a 0-based
 * ordinal, a Java type, an entity field name, a primary-key flag and an SQL column name. The
 * ordinals follow the column order that MusicHitRuleDao uses in CREATE TABLE and in its readEntity
 * offsets, and bindValues binds each at its ordinal plus one.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MusicHitRule.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class MusicHitRuleDao$Properties {
    /**
     * Only Id is flagged as primary key, and it maps to the _id column, so QueryBuilder conditions
     * on Id compare against _id.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property GroupType = new Property(1, Integer.class, "groupType", false, "GROUP_TYPE");
    public final static Property AppType = new Property(2, Integer.class, "appType", false, "APP_TYPE");
    public final static Property IconUrl = new Property(3, String.class, "iconUrl", false, "ICON_URL");
    public final static Property Valid = new Property(4, Boolean.class, "valid", false, "VALID");
    public final static Property Names = new Property(5, String.class, "names", false, "NAMES");
    public final static Property Cnames = new Property(6, String.class, "cnames", false, "CNAMES");
    public final static Property Rank = new Property(7, Long.class, "rank", false, "RANK");
    public final static Property HitPaths = new Property(8, String.class, "hitPaths", false, "HIT_PATHS");
    public final static Property SkipPaths = new Property(9, String.class, "skipPaths", false, "SKIP_PATHS");
    /**
     * ClassifyId uses primitive long, matching the NOT NULL CLASSIFY_ID column. MusicHitRuleDao
     * filters on it to list the rules of one classify id.
     */
    public final static Property ClassifyId = new Property(10, long.class, "classifyId", false, "CLASSIFY_ID");
}
