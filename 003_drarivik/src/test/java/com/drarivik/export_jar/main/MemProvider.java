package com.drarivik.export_jar.main;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test provider standing for the phone's SMS store: rows per authority (paths and selections
 * ignored), inserts kept with a new _id.
 */
public class MemProvider extends ContentProvider {
    static final List<Map<String, Object>> ROWS = new ArrayList<Map<String, Object>>();

    static void put(Object... colsAndValues) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < colsAndValues.length; i += 2) {
            row.put((String) colsAndValues[i], colsAndValues[i + 1]);
        }
        ROWS.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] cols = projection != null ? projection
                : ROWS.isEmpty() ? new String[]{"_id"} : ROWS.get(0).keySet().toArray(new String[0]);
        MatrixCursor c = new MatrixCursor(cols);
        for (Map<String, Object> row : ROWS) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                values[i] = row.get(cols[i]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("_id", (long) ROWS.size() + 1);
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        ROWS.add(row);
        return ContentUris.withAppendedId(uri, ROWS.size());
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
