/*
 * Extends table creation with seeding: after the base helper creates every table, the video and
 * music rule files are parsed into the same new database.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.transfer.transfer.mainactivities.localmedia.db.MusicClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.VideoClassifyHelper;

public class DevOpenHelper extends OpenHelper {

    private Context mContext;

    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        // Must follow super.onCreate because the rows need the tables to exist; the database being
        // created is passed in directly.
        VideoClassifyHelper.getInstance(mContext).parseRuleFileIntoDb(db);
        MusicClassifyHelper.getInstance(mContext).parseRuleFileIntoDb(db);
    }
}
