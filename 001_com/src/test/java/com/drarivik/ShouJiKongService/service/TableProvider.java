package com.drarivik.ShouJiKongService.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test content provider standing for the phone's contacts, SMS and media providers: answers a
 * query on authority+path with the rows a test put there (selection ignored, projection kept, "x as y" read as y,
 * a "limit offset,count" in the sort order applied); an insert adds a row with a new _id, a delete by "_id=?" removes it.
 */
public class TableProvider extends ContentProvider {
    public static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();

    /** Adds one row ("col", value, "col", value, ...) to the table at uri. */
    public static void put(Uri uri, Object... colsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < colsAndValues.length; i += 2) row.put((String) colsAndValues[i], colsAndValues[i + 1]);
        TABLES.computeIfAbsent(uri.getAuthority() + uri.getPath(), k -> new ArrayList<>()).add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<Map<String, Object>> rows = TABLES.getOrDefault(uri.getAuthority() + uri.getPath(), new ArrayList<>());
        String[] cols = projection == null ? null : projection.clone();
        if (cols == null) {
            cols = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        }
        for (int i = 0; i < cols.length; i++) cols[i] = cols[i].replaceAll("(?i).* as ", "").trim();
        MatrixCursor c = new MatrixCursor(cols);
        java.util.regex.Matcher limit = java.util.regex.Pattern.compile("(?i)limit (\\d+),(\\d+)").matcher(order == null ? "" : order);
        if (limit.find()) {
            int from = Math.min(rows.size(), Integer.parseInt(limit.group(1)));
            rows = rows.subList(from, Math.min(rows.size(), from + Integer.parseInt(limit.group(2))));
        }
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
            c.addRow(values);
        }
        return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<Map<String, Object>> rows = TABLES.computeIfAbsent(uri.getAuthority() + uri.getPath(), k -> new ArrayList<>());
        Map<String, Object> row = new HashMap<>();
        for (String key : values.keySet()) row.put(key, values.get(key));
        row.put("_id", (long) rows.size() + 1);
        rows.add(row);
        return android.content.ContentUris.withAppendedId(uri, rows.size());
    }
    @Override
    public int delete(Uri uri, String s, String[] a) {
        List<Map<String, Object>> rows = TABLES.getOrDefault(uri.getAuthority() + uri.getPath(), new ArrayList<>());
        int before = rows.size();
        if ("_id=?".equals(s)) rows.removeIf(row -> String.valueOf(row.get("_id")).equals(a[0]));
        return before - rows.size();
    }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
