package com.drarivik.export_jar.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ImageScanThread extends Thread {
    private boolean cancelled = false;
    final ImageManager imageManager;

    private ImageScanThread(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    ImageScanThread(ImageManager imageManager, byte dummy) {
        this(imageManager);
    }

    private boolean scan() {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            List<File> paths = CommonFun.getWeixinPaths(0);
            int count = 0;
            for (File microMsgPath : paths) {
                if (this.cancelled) {
                    return false;
                }
                int count2;
                File[] files = new File(microMsgPath.getAbsolutePath() + "/image2").listFiles();
                if (files == null) {
                    continue;
                }
                List<File> fileList = new ArrayList(Arrays.asList(files));
                while (fileList.size() > 0) {
                    if (this.cancelled) {
                        return false;
                    }
                    File file = fileList.remove(fileList.size() - 1);
                    if (!file.isHidden() && file.isDirectory()) {
                        File[] children = file.listFiles();
                        if (children != null) {
                            fileList.addAll(fileList.size(), new ArrayList(Arrays.asList(children)));
                        }
                    } else if (!file.isHidden() && file.length() > 0) {
                        String path = file.getAbsolutePath();
                        if (-1 != path.indexOf(".")) {
                            JSONObject item = new JSONObject();
                            item.put("path", path);
                            item.put("size", String.valueOf(file.length()));
                            item.put("lastmodifydate", String.valueOf(file.lastModified()));
                            jsonArray.put(item);
                            count2 = count + 1;
                            // results are pushed in batches of 100
                            if (count2 >= 100) {
                                json.put("ADD_WEIXIN_IMAGES", jsonArray);
                                if (!this.cancelled) {
                                    CMsgPushManager.pushWeixinImages(json);
                                }
                                json = new JSONObject();
                                jsonArray = new JSONArray();
                                Thread.sleep(1000);
                                count = 0;
                            } else {
                                count = count2;
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e2) {
            AppLog.debug("CImageManager", e2.toString());
        } catch (Exception e3) {
            AppLog.debug("CImageManager", e3.toString());
        }
        try {
            if (!this.cancelled) {
                json.put("SCAN_WEIXIN_IMAGES_FINISHED", jsonArray);
                CMsgPushManager.pushWeixinImages(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void run() {
        scan();
    }
}
