package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MusicClassify.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class MusicClassifyDao$Properties {
    /**
     * The first value follows column order 0, 1, 2 in MusicClassifyDao. The last value must equal
     * the column name used there.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
    public final static Property Version = new Property(2, Integer.class, "version", false, "VERSION");
}
