package com.drarivik.export_jar.datamanager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.drarivik.export_jar.framework.searchcore.DataManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Old-protocol file request (FileAdapter's action 0): the external storage's path, total and
 * free bytes. Action 1 (delete) is the in-app server's FileInfoRequestHandler.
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
            default:
                return null;
        }
    }
}
