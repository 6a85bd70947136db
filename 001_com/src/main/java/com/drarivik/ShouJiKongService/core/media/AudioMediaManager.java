package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files.FileColumns;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.ShouJiKongService.core.bean.AudioInfo;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v2.PushHub;
import com.drarivik.common.utils.LogUtils;

/**
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
 * content://media/external/audio/media
 */
public final class AudioMediaManager {

    public static final Uri audioUri = Audio.Media.EXTERNAL_CONTENT_URI;

    public static final String[] fullProjection = new String[]{
            BaseColumns._ID,
            FileColumns.SIZE,
            FileColumns.DATA,//file path
            FileColumns.DISPLAY_NAME,
            FileColumns.MIME_TYPE,
            Audio.Media.TITLE,
            Audio.Media.TITLE_KEY,
            Audio.Media.ALBUM,
            Audio.Media.ALBUM_KEY,
            Audio.Media.ARTIST,
            Audio.Media.ARTIST_KEY,
            Audio.Media.DURATION,
            FileColumns.DATE_ADDED,
            FileColumns.DATE_MODIFIED
    };
    public static final String[] idProjection = new String[]{
            BaseColumns._ID,
            FileColumns.SIZE
    };

    private static AudioMediaManager instance = null;
    private static ArrayList<Integer> idList = new ArrayList<Integer>();
    private static Object lock = new Object();

    public static void sendBeanListV1(ArrayList<AudioInfo> list) throws JSONException{
        if (null == list) return;

        final JSONArray jsonArray = new JSONArray();
        for (AudioInfo bean : list) {
            if (bean != null) {
                jsonArray.put(bean.toJson());
            }
        }

        JSONObject rootObj = new JSONObject();
        rootObj.put("json", jsonArray);
        SocketUtils.sendJsonAsync(24610, rootObj);
    }

    public static void sendBeanListV2(ArrayList<AudioInfo> list) throws JSONException {
        if (list == null) {
            return;
        }

        final JSONArray jsonArray = new JSONArray();
        for (AudioInfo bean : list) {
            if (bean != null) {
                jsonArray.put(bean.toJson());
            }
        }

        JSONObject rootObj = new JSONObject();
        rootObj.put("json", jsonArray);

        PushHub.getInstance().pushMessage((short) 0x0106, rootObj);
        LogUtils.Logger.debug("CAudioMgr", "jsonResult:" + rootObj.toString());

    }

    /**
     *
     * @param uri the audio id
     * @return AudioInfo
     */
    private static AudioInfo queryById(long uri,Context context) {
        Cursor cursor = null;
        try {
            String selection = String.format("%s=?", BaseColumns._ID);
            String[] args = new String[]{uri + ""};
            cursor = MediaUtil.query2(context,
                    audioUri, fullProjection, selection, args, null);

            if (null == cursor) return null;

            if (cursor.moveToFirst()) {
                return new AudioInfo(cursor);
            }

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 批量删除音频
     * @param uriArray Uri Array
     * @return Vector<Integer> array contains the error code
     */
    public static Vector<Integer> recycleAudios(Vector<Long> uriArray,Context context) {
        RecycleBin recycleBin = RecycleBin.getInstance();    //MUST, for load record
        recycleBin.clearRecycleBin(); //first clean recycle bin

        //Move to recycle bin and delete
        final Vector<Integer> vectorResult = new Vector<Integer>();
        final Vector<String> paths = new Vector<String>();
        int recycleErrorCode = 0;

        for (int i = 0; i < uriArray.size(); ++i) {
            final AudioInfo audioInfo = queryById(uriArray.get(i),context);

            if (audioInfo != null) {
                paths.add(audioInfo.getPath());
                recycleErrorCode = RecycleBin.getInstance().moveToRecycle(audioInfo.getPath());
            } else {
                recycleErrorCode =0;
            }
            vectorResult.add(recycleErrorCode);

            //if moved to recycle bin or the file is missing, delete the media record
            if (audioInfo != null && (0 == recycleErrorCode || 3 == recycleErrorCode)) {
                MediaUtil.deleteMedia(context,audioUri, audioInfo.getId());
            }
        }
        return vectorResult;
    }

    /**
     *
     * @param ids Audio id
     * @return Audio Bean list
     */
    public static ArrayList<AudioInfo> queryBeansByIds(ArrayList<Integer> ids,Context context) {
        ArrayList<AudioInfo> beanList = null;
        String encoded = BaseColumns._ID;
        String selection = String.format("%s=?", encoded);
        beanList = new ArrayList<AudioInfo>();
        Cursor cR = null;
        try {
            for (int id : ids) {
                cR = null;
                final String[] args = new String[]{id + ""};
                cR = MediaUtil.query2(context,audioUri, fullProjection, selection, args, null);
                if (null == cR) return null;
                if (cR.moveToFirst()) {
                    beanList.add(new AudioInfo(cR));
                }
                cR.close();
            }
        } catch (Exception e) {

            LogUtils.Logger.debug("CAudioMgr", e.toString());
        } finally {
            if (cR != null && !cR.isClosed()) {

                cR.close();
                cR = null;
            }
        }
        return beanList;
    }

}
