package com.drarivik.common.db;

import android.os.Environment;

import com.drarivik.common.CommonHolder;
import com.drarivik.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resolves storage paths for model files and opens streams on them.
 */
public final class ModelPaths {

    private static ModelPaths instance = null;
    public static String cacheDir = "/ShoujiKong/iconcache";

    public synchronized static ModelPaths getInstance() {

        if (null == instance) {
            instance = new ModelPaths();
        }

        return instance;
    }

    private ModelPaths () {
    }

    /**
     * Returns null unless external storage is mounted; otherwise the path is the external
     * directory plus "/ShoujiKong/pushID/pushserviceId".
     */
    public static String getPushServiceIdPath() {
        String path = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) { // we can read/write the media
            path = Environment.getExternalStorageDirectory() + "/ShoujiKong";
            path += "/pushID/" + "pushserviceId";
        }

        return path;
    }

    public static String getPushMessageIdPath() {

        String path = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) { // we can read/write the media
            path = Environment.getExternalStorageDirectory() + "/ShoujiKong";
            path += "/PushMessageID/" + "pushmessageId";
        }

        return path;
    }

    public static String getModelFilePath(String url) {
        String path = null;
        do {
            if (null == url || url.length() <= 0) {
                break;
            }

            String data_dir = Environment.getDataDirectory() + "/data/"
                     + CommonHolder.getInstance().getContext().getPackageName() + "/files/ShoujiKong";

            String url_sub = "";

            int pos = url.indexOf(".json");
            if (pos < 0) {
                url_sub = url;
            } else {
                url_sub = (String) url.subSequence(0, pos);
            }

            pos = url_sub.lastIndexOf("/");
            if (pos >= 0) {
                url_sub = (String) url_sub.subSequence(pos + 1, url_sub.length());
            }

            path = data_dir + "/data/";
            if (url_sub.length() <= 0) {
                path += StringUtils.getMd5Hex(url) + ".dat";
            } else {
                path += url_sub + "/" + StringUtils.getMd5Hex(url) + ".dat";
            }

        } while (false);

        return path;
    }

    public static FileOutputStream openOutputStream(String path) throws IOException {

        FileOutputStream os = null;
        do {
            if (null == path) {
                break;
            }

            File file = new File(path);
            // Parent directories must exist before createNewFile.
            new File(file.getParent()).mkdirs();

            // An existing file that cannot be written is removed and recreated.
            if (!file.canWrite()) {
                file.delete();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            long time = System.currentTimeMillis();
            if (time > 0) {
                file.setLastModified(time);
            }
            // Opens without append, so the previous content is truncated.
            os = new FileOutputStream(file, false);

        } while (false);

        return os;
    }

    /**
     * Returns null instead of throwing for a null or empty path or a missing file.
     */
    public static InputStream openInputStream(String path) throws FileNotFoundException {

        InputStream is = null;
        do {
            if (null == path || path.length() <= 0) {
                break;
            }
            File file = new File(path);
            if (file.exists()) {
                is = new FileInputStream(file);
            }

        } while (false);

        return is;

    }
}
