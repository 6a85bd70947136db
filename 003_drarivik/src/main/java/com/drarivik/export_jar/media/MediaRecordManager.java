package com.drarivik.export_jar.media;

import com.drarivik.export_jar.datamanager.prefs.ExportPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the recycle bin's records (the deleted media of each delete batch, which "recover last
 * deleted" restores) across restarts: loaded when the service starts, saved on disconnect.
 */
public final class MediaRecordManager {
    private static final MediaRecordManager sInstance = new MediaRecordManager();
    private static final String KEY = "media_records";

    public static MediaRecordManager getInstance() {
        return sInstance;
    }

    public void initRecords() {
        try {
            JSONObject json = new JSONObject(ExportPrefs.get(KEY, "{}"));
            Map<Long, ArrayList<String>> records = RecycleBin.getInstance().pendingDeletes;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray paths = json.getJSONArray(key);
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < paths.length(); i++) {
                    list.add(paths.getString(i));
                }
                records.put(Long.valueOf(key), list);
            }
        } catch (Exception e) {
            // no or unreadable records: the bin starts empty
        }
    }

    public void saveRecords() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Long, ArrayList<String>> entry : RecycleBin.getInstance().pendingDeletes.entrySet()) {
                json.put(String.valueOf(entry.getKey()), new JSONArray(entry.getValue()));
            }
        } catch (Exception e) {
            return;
        }
        ExportPrefs.put(KEY, json.toString());
    }
}
