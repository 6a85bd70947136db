package com.drarivik.ShouJiKongService.core.media;

import com.drarivik.ShouJiKongService.Constants;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecycleBin {

    public static final String RECYCLE_DIR = Constants.storageRoot + "recyclebin/";
    private static RecycleBin instance = new RecycleBin();

    public static ArrayList<String> trashedPaths = new ArrayList<String>();
    public static JSONObject record = null;
    private Random random = new Random();

    private RecycleBin() {
        boolean success = loadRecord();
        if (!success) {
            record = new JSONObject();
        }
    }

    public static RecycleBin getInstance() {
        return instance;
    }

    /**
     * 移动到回收站
     * @param fileToRecycle 文件路径
     * @return 返回错误码,删除是否成功由调用者自己控制
     */
    public final int moveToRecycle(String fileToRecycle) {
        int ret = 0;

        File file = new File(fileToRecycle);

        do {
            if (!file.exists()) {
                ret = 3;
                break;
            }
            // 文件不可写
            if (!file.canWrite()) {
                ret = 2;
                break;
            }
            String name = file.getName();
            String bakName = String.format("%d.%d.bak", System.currentTimeMillis(), random.nextInt());
            boolean moveSuccess = FileTransfer.getInstance().moveFile(fileToRecycle, RecycleBin.RECYCLE_DIR + bakName);
            if (moveSuccess) {
                // 写入记录文件
                try {
                    record.put(bakName, fileToRecycle);
                } catch (JSONException e) {
                    LogUtils.Logger.debug("CFileRecycleBin", e.toString());
                }
                if (!RecycleBin.saveRecord()) {
                    record.remove(bakName);
                    FileTransfer.getInstance().moveFile(RecycleBin.RECYCLE_DIR + bakName, fileToRecycle);
                    ret = 1;
                    break;
                }
                ret = 0;
            } else {
                boolean success = RecycleBinManager.copyFile(fileToRecycle, new File(RecycleBin.RECYCLE_DIR + bakName));//bak file in recycle
                if (success) {
                    try {
                        record.put(bakName, fileToRecycle);
                    } catch (JSONException e) {
                        LogUtils.Logger.debug("CFileRecycleBin", e.toString());
                    }
                    if (!RecycleBin.saveRecord()) {
                        record.remove(bakName);
                        new File(RecycleBin.RECYCLE_DIR + bakName).delete();
                        ret = 1;
                        break;
                    }
                    File f = new File(fileToRecycle);
                    if (f.exists()) {
                        f.delete();
                    }
                    ret = 0;
                } else {
                    ret = 1;
                }
            }
        } while (false);

        return ret;
    }

    public static boolean clearRecycleBin() {
        record = new JSONObject();
        FileTransfer instance = FileTransfer.getInstance();

        return instance.deleteRecursively(RECYCLE_DIR);
    }

    private static boolean loadRecord() {
        boolean success = false;
        File file = new File(RECYCLE_DIR + ".record");
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent.exists() || parent.mkdirs()) {
                record = new JSONObject();
                success = true;
            }
            return success;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] fileBuf = new byte[(int) file.length()];
            try {
                fis.read(fileBuf);
            } finally {
                fis.close();
            }
            record = new JSONObject(new String(fileBuf, "utf-8"));
            success = true;
        } catch (Exception e) {
            LogUtils.Logger.debug("CFileRecycleBin", e.toString());
        }
        return success;
    }

    private static boolean saveRecord() {
        boolean success = false;
        if (record == null) {
            return success;
        }
        File file = new File(RECYCLE_DIR + ".record");
        File parent = file.getParentFile();
        if (parent.exists() || parent.mkdirs()) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(record.toString().getBytes("utf-8"));
                    fos.flush();
                } finally {
                    fos.close();
                }
                success = true;
            } catch (Exception e) {
                LogUtils.Logger.debug("CFileRecycleBin", e.toString());
            }
        }
        return success;
    }
}
