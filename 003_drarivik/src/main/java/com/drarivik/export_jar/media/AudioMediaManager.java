/*
 * Tracks the device's audio files in MediaStore and reports changes to the peer as JSON.
 * checkForChanges compares a fresh ascending list of audio ids against the static cachedIds
 * snapshot. Ids that are new are queried in full and sent; ids that disappeared are sent as
 * id-only records. The snapshot is then reloaded with loadAudioIds(null, ...). updateAudioStatus
 * moves the chosen audio files to the RecycleBin and removes their media rows. The other public
 * static helpers serialise AudioInfo lists for the scan listener and the command handlers.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarivik.export_jar.media.RecycleBin;
import com.drarivik.export_jar.media.bean.AudioInfo;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频媒体管理， 1.查询已经删除的音频并传到PC端 2.查询新添的媒体并传到PC端
 * 
 */
public final class AudioMediaManager {
    /**
     * Created lazily with the first context passed in. Later calls to getInstance with a different
     * context keep the first one.
     */
    private static AudioMediaManager instance = null;
    private Context context = null;

    /**
     * All queries here read external-storage audio only.
     */
    public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * The column order matters to the AudioInfo(Cursor) constructor, which reads rows built with
     * this projection.
     */
    public static final String PROJECTION[] = new String[] {
    // 媒体数据库id
            MediaStore.Audio.Media._ID,
            // 媒体文件大小
            MediaStore.MediaColumns.SIZE,
            // 媒体绝对路径
            MediaStore.Audio.Media.DATA,
            // 媒体文件名包含扩展名
            MediaStore.Audio.Media.DISPLAY_NAME,
            // 媒体格式 MIME-Type
            MediaStore.MediaColumns.MIME_TYPE,

            // 媒体标题，没有的话一般是文件名去掉扩展名
            MediaStore.MediaColumns.TITLE,
            // 媒体标题key
            MediaStore.Audio.Media.TITLE_KEY,

            // 专辑名
            MediaStore.Audio.Media.ALBUM,
            // 专辑key
            MediaStore.Audio.Media.ALBUM_KEY,
            // 艺术家名
            MediaStore.Audio.Media.ARTIST,
            // 艺术家key
            MediaStore.Audio.Media.ARTIST_KEY,
            // 时长（ms）
            MediaStore.Audio.Media.DURATION,

            // 添加时间（s）
            MediaStore.MediaColumns.DATE_ADDED,
            // 文件修改时间（s）
            MediaStore.MediaColumns.DATE_MODIFIED, };

    // ID和大小的投影
    public static final String ID_SIZE_PROJECTION[] = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.MediaColumns.SIZE };

    private AudioMediaManager(Context context) {
        this.context = context;
    }

    public static AudioMediaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioMediaManager.lock) {
                if (instance == null) {
                    instance = new AudioMediaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Static and initialised with the class, so getInstance can lock on it before any instance
     * exists.
     */
    private static Object lock = new Object();

    // 已经加载的音频id
    private static ArrayList<Integer> cachedIds = new ArrayList<Integer>();

    /**
     * 根据音频ID查询音频信息
     */
    private static AudioInfo queryAudioById(long id, Context context) {
        // 根据ID查询音频信息
        Cursor cursor = null;
        // Returns the first row for the id, or null if there is no row or the query fails. The
        // cursor is closed on every path.
        try {
            String selection = String.format("%s=?", MediaStore.Audio.Media._ID);
            String[] selectionArgs = new String[] { String.valueOf(id) };
            cursor = MediaUtil.safeQuery(context, AUDIO_URI, PROJECTION,
                    selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return new AudioInfo(cursor);
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新声音状态（放入回收站）
     * 
     * @param ids
     *            音频文件ID
     * @param context
     * @return Vector<Integer> 每个音频的处理结果
     */
    public static Vector<Integer> updateAudioStatus(Vector<Long> ids,
            Context context) {
        // The recycle bin is cleared before each batch, so it holds only the files from this call.
        RecycleBin rcleBin = RecycleBin.getInstance();
        rcleBin.clearRecycleBin();
        Vector<Integer> results = new Vector<Integer>();
        Vector<String> paths = new Vector<String>();
        for (int i = 0; i < ids.size(); i++) {
            AudioInfo _audioInfo = queryAudioById(ids.get(i), context);

            // The result list lines up index for index with ids. An id with no media row reports 0
            // and nothing is deleted for it.
            int result = 0;

            if (_audioInfo != null) {
                paths.add(_audioInfo.getPath());
                result = rcleBin.moveToRecycleBin(_audioInfo.getPath());
            }

            results.add(result);
            // 这两种情况，都要从媒体库中删除
            if (_audioInfo != null && (0 == result || 3 == result)) {
                MediaUtil.deleteRow(context, AudioMediaManager.AUDIO_URI,
                        _audioInfo.getId());
            }
        }
        return results;
    }

    /**
     * 产生给端上的JSON
     * 
     * @param iCmd
     * @param audios
     *            音频列表
     * @param iActionType
     *            操作类型
     * @throws JSONException
     */
    public static void sendAudioJson(int iCmd, ArrayList<AudioInfo> audios,
            int iActionType) throws JSONException, java.io.IOException {
        if (audios == null) {
            return;
        }
        JSONArray audiosJson = new JSONArray();
        for (AudioInfo audio : audios) {
            if (audio != null) {
                JSONObject json = audio.toJson();
                audiosJson.put(json);
            }
        }
        JSONObject jsonResult = new JSONObject();
        // Action types 0 and 1 send the list under "json" and type 2 sends it under "jsonremove".
        // Any other type sends an empty object with the command.
        switch (iActionType) {
        case 0: {
            jsonResult.put("json", audiosJson);
            break;
        }
        case 1: {
            jsonResult.put("json", audiosJson);
            break;
        }
        case 2: {
            jsonResult.put("jsonremove", audiosJson);
            break;
        }
        default:
            break;
        }

        CommonFun.sendJsonMessage(iCmd, jsonResult);
    }

    /**
     * 产生给端上的JSON
     * 
     * @param audios
     * @throws JSONException
     */
    public static void pushAudioList(ArrayList<AudioInfo> audios)
            throws JSONException {
        if (audios == null) {
            return;
        }
        JSONArray audiosJson = new JSONArray();
        for (AudioInfo audio : audios) {
            if (audio != null) {
                audiosJson.put(audio.toJson());
            }
        }
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("json", audiosJson);
        // Unlike sendAudioJson, this always pushes under "json" with the fixed add-music command.
        CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_ADD_MUSIC_INFO,
                jsonResult);
        AppLog.Logger.info("CAudioMgr", "jsonResult:" + jsonResult.toString());
    }

    /**
     * 载入音频ids
     * 
     * @param out
     *            输出参数，为null时载入到缓存
     * @param context
     */
    public static void loadAudioIds(ArrayList<Integer> out, Context context) {
        // With a null out, the shared cache is cleared here and refilled below. With a non-null
        // out, the cache is not touched.
        if (out == null) {
            synchronized (cachedIds) {
                if (!(cachedIds == null || cachedIds.size() <= 0)) {
                    cachedIds.clear();
                }
            }
        }

        // _ID ASC 搜出来的是升序的
        Cursor cursor = null;
        try {
            // The ascending _id order is required, because checkForChanges compares two of these
            // lists with ArrayList.equals, which depends on order.
            cursor = MediaUtil.safeQuery(context, AUDIO_URI, ID_SIZE_PROJECTION,
                    null, null, MediaStore.Images.Media._ID + " ASC");

            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int id = MediaUtil
                        .getIntColumn(cursor, MediaStore.MediaColumns._ID);
                if (out != null) { // for a buffer
                    out.add(id);
                } else { // for a cachedIds
                    // The cache is locked for each id, not for the whole load. A reader between
                    // two adds can see a partly filled cache.
                    synchronized (cachedIds) {
                        cachedIds.add(id);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.Logger.info("CAudioMgr", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 创建音频列表
     * 
     * @param ids
     *            音频ID列表
     * @return
     */
    private static ArrayList<AudioInfo> createAudioInfos(ArrayList<Integer> ids) {
        // Builds placeholder records that carry only an id. These are used for deleted audio,
        // whose rows can no longer be queried.
        ArrayList<AudioInfo> audios = null;
        Iterator<Integer> it = ids.iterator();
        if (it == null) {
            return null;
        }
        int id = -1;

        audios = new ArrayList<AudioInfo>();
        try {
            while (it.hasNext()) {
                id = it.next().intValue();
                AudioInfo audio = new AudioInfo(id);
                audios.add(audio);
            }
        } catch (Exception e) {
            AppLog.Logger.info("CAudioMgr", e.toString());
        }

        return audios;
    }

    /**
     * 根据id获得音频列表
     * 
     * @param ids
     *            ArrayList<Integer> 音频文件ID
     * @param context
     * @return ArrayList<AudioInfo>
     */
    public static ArrayList<AudioInfo> queryAudioInfos(ArrayList<Integer> ids,
            Context context) {
        // Runs one query per id. Ids with no row are skipped, so the result can be shorter than
        // ids.
        ArrayList<AudioInfo> audios = null;
        Iterator<Integer> idIT = ids.iterator();
        if (idIT == null) {
            return null;
        }
        Cursor cursor = null;
        int idInt = 0;
        AudioInfo audio;
        String selection = String.format("%s=?", MediaStore.Audio.Media._ID);
        audios = new ArrayList<AudioInfo>();
        try {
            while (idIT.hasNext()) {
                idInt = idIT.next();
                String[] selectionArgs = new String[] { String.valueOf(idInt) };
                cursor = MediaUtil.safeQuery(context, AUDIO_URI, PROJECTION,
                        selection, selectionArgs, null);

                // A null cursor for any id discards everything collected so far and returns null,
                // which callers treat as an empty result.
                if (cursor == null) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    audio = new AudioInfo(cursor);
                    audios.add(audio);
                }

                // Each cursor is closed before the next query reuses the variable. The finally
                // block only closes the last one, after an exception.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            AppLog.Logger.info("CAudioMgr", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return audios;
    }

    /**
     * 检查音频变化情况(检查新增和已经删除的文件)
     * 
     * @param context
     *            当前的上下文
     */
    public synchronized void checkForChanges(Context context) {
        // For example, with cachedIds [1,2,3] and current [2,3,4], id 4 is queried and sent with
        // 24608, action type 1, under "json". Id 1 is sent as an id-only record with 24609, action
        // type 2, under "jsonremove". The cache then becomes [2,3,4].
        try {
            ArrayList<Integer> temp = new ArrayList<Integer>();
            ArrayList<Integer> removed = new ArrayList<Integer>();
            loadAudioIds(temp, context);
            int currentSize = temp.size();
            int cachedSize = 0;
            synchronized (cachedIds) {
                cachedSize = cachedIds.size();
                // An unchanged id list, including both lists being empty, ends the check with
                // nothing sent.
                if (temp.equals(cachedIds)) {
                    return;
                }
            }

            if (currentSize > 0) {
                // With an empty cache, every current id is treated as new: the full list is sent
                // with 24600 and the cache is filled.
                if (cachedSize == 0) {
                    ArrayList<AudioInfo> audios = queryAudioInfos(temp, context);
                    sendAudioJson(24600, audios, 0);
                    AudioMediaManager.loadAudioIds(null, context);
                    return;
                }

                // Despite the list's name, this loop collects ids that are present now but missing
                // from the cache, which are the additions.
                for (int resId : temp) {
                    synchronized (cachedIds) {
                        if (cachedIds.indexOf(resId) == -1) {
                            removed.add(resId);
                        }
                    }
                }
                ArrayList<AudioInfo> audios = queryAudioInfos(removed, context);
                if (audios != null && audios.size() > 0) {
                    sendAudioJson(24608, audios, 1);
                }
            }
            // The list is cleared here, so the same list can now collect the ids that are cached
            // but no longer present.
            removed.clear();
            if (cachedSize > 0) {
                synchronized (cachedIds) {
                    for (int resId : cachedIds) {
                        if (temp.indexOf(resId) == -1) {
                            removed.add(resId);
                        }
                    }
                }

                ArrayList<AudioInfo> audios = createAudioInfos(removed);
                if (audios != null && audios.size() > 0) {
                    sendAudioJson(24609, audios, 2);
                }
            }
            // 更新cachedIDs
            AudioMediaManager.getInstance(this.context);
            // The reload makes the next check compare against this snapshot. It is reached only
            // when the id lists differed and the cache was not empty.
            AudioMediaManager.loadAudioIds(null, context);
        } catch (JSONException e) {
            AppLog.Logger.info("CAudioMgr", e.toString());
        } catch (java.io.IOException e) {
            AppLog.Logger.info("CAudioMgr", e.toString());
        }
    }
}
