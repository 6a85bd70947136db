package com.drarivik.export_jar.manager;

import com.drarivik.export_jar.framework.file.DelMediaQueueManagerNewImpl;
import com.drarivik.export_jar.media.RecycleBin;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.util2.AppLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

final class DelMediaResultCallback implements DelMediaQueueManagerNewImpl {
    private int bucketType = -1;
    final ImageManager imageManager;

    private DelMediaResultCallback(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    DelMediaResultCallback(ImageManager imageManager, byte dummy) {
        this(imageManager);
    }

    @Override
    public final void returnSuccessDelMedia(Vector<String> files, boolean ext) {
        try {
            JSONObject resultJson = new JSONObject();
            JSONArray delArray = new JSONArray();
            for (int index = 0; index < files.size(); index++) {
                String id = files.get(index);
                JSONObject item = new JSONObject();
                item.put("id", id);
                item.put("result", 0);
                delArray.put(item);
            }
            files.clear();
            resultJson.put("delete_result_list", delArray);
            resultJson.put("bucket_type", this.bucketType);
            if (ext) {
                resultJson.put("plugged", 0);
            } else {
                resultJson.put("plugged", 1);
            }
            CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_IMG_DELETED, resultJson);
            // Rescans the recycle bin once the whole delete list has finished.
            RecycleBin.getInstance().startScan(imageManager.context);
        } catch (Exception e) {
            AppLog.warn("CImageManager", e.toString());
        }
    }
}
