package com.drarivik.export_jar.datamanager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.drarivik.export_jar.framework.searchcore.DataManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Old-protocol file requests (FileAdapter's actions): 0 the external storage's path, total and
 * free bytes; 1 deletes the directory (or file) at the given path, returning whether it is gone.
 */
public class FileDataManager extends DataManager {
    @Override
    public Object HandleObject(Object request, Context context) {
        switch (getAction()) {
            case 0:
                try {
                    File root = Environment.getExternalStorageDirectory();
                    StatFs fs = new StatFs(root.getPath());
                    JSONObject json = new JSONObject();
                    json.put("strPath", root.getPath());
                    json.put("nTotalSize", fs.getTotalBytes());
                    json.put("nFreeSize", fs.getAvailableBytes());
                    return json;
                } catch (JSONException e) {
                    return null;
                }
            case 1:
                if (request == null) {
                    return null;
                }
                File file = new File(((String) request).trim());
                delete(file);
                return !file.exists();
            default:
                return null;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
