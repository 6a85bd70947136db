/*
 * Saves a finished receive session to history and removes saved history. addHistory counts the
 * DONE items of each kind in a TransferData and writes one summary record through
 * RecvHistoryProcessor with those counts and a thumbnail path. It then writes one file row per
 * DONE item through RecvHistoryFileStore, under the new record's id and inside a transaction.
 * removeHistory deletes a record and its file rows by pid, and removeHistoryFile deletes one file
 * row. Items in any state other than DONE are neither counted nor stored.
 */
package com.drarivik.transfer.transfer.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.history.processor.RecvHistoryProcessor;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class RecvHistoryHelper {
    /**
     * Picks the first image with a non-empty real thumb path, and looks at videos only if no image
     * has one. Returns null when neither list has one. For example, images whose thumbs are "" and
     * "a.jpg" give "a.jpg", and the videos are never checked.
     */
    private static String findThumbPath(TransferData data) {
        String thumbPath = null;
        List<ImageBean> listImages = data.getImages();
        for (int i = 0; i < listImages.size(); ++i) {
            ImageBean bean = listImages.get(i);
            if (!TextUtils.isEmpty(bean.getRealThumbPath())) {
                thumbPath = listImages.get(i).getRealThumbPath();
                break;
            }
        }
        if (thumbPath == null) {
            List<VideoBean> listVideos = data.getVideos();
            for (int i = 0; i < listVideos.size(); ++i) {
                VideoBean bean = listVideos.get(i);
                if (!TextUtils.isEmpty(bean.getRealThumbPath())) {
                    thumbPath = listVideos.get(i).getRealThumbPath();
                    break;
                }
            }
        }

        return thumbPath;
    }

    /**
     * Returns true once the record is written and the file loops have run, even if single file
     * inserts fail. Returns false when nothing is DONE or when the record insert fails.
     */
    public static boolean addHistory(Context context, long timestamp, String deviceId, TransferData data) {
        int numOfImage = 0,
            numOfVideo = 0,
            numOfAudio = 0,
            numOfApp = 0,
            numOfOthers = 0;

        List<ImageBean> listImages = data.getImages();
        for (int i = 0; i < listImages.size(); ++i)
            if (listImages.get(i).getState() == TaskState.DONE)
                numOfImage++;

        List<VideoBean> listVideos = data.getVideos();
        for (int i = 0; i < listVideos.size(); ++i)
            if (listVideos.get(i).getState() == TaskState.DONE)
                numOfVideo++;

        List<MusicBean> listAudios = data.getMusic();
        for (int i = 0; i < listAudios.size(); ++i)
            if (listAudios.get(i).getState() == TaskState.DONE)
                numOfAudio++;

        List<AppBean> listApp = data.getApps();
        for (int i = 0; i < listApp.size(); ++i)
            if (listApp.get(i).getState() == TaskState.DONE)
                numOfApp++;

        List<OtherBean> listOthers = data.getOthers();
        for (int i = 0; i < listOthers.size(); ++i)
            if (listOthers.get(i).getState() == TaskState.DONE)
                numOfOthers++;

        // Documents are counted in numOfOthers, so a session with 2 DONE others and 3 DONE
        // documents records 5 others.
        List<DocumentBean> listDocument = data.getDocuments();
        for (int i = 0; i < listDocument.size(); ++i)
            if (listDocument.get(i).getState() == TaskState.DONE)
                numOfOthers++;

        String thumbPath = findThumbPath(data);

        Logger.debug("TableRecvHistoryDataHelper",
                "[addHistory] numOfImage=" + numOfImage
                        + ", numOfVideo=" + numOfVideo
                        + ", numOfAudio=" + numOfAudio
                        + ", numOfApp=" + numOfApp
                        + ", thumbPath=" + thumbPath);

        // Nothing is written when no item is DONE, so a session where every item failed leaves no
        // history entry.
        if (numOfImage == 0
                && numOfVideo == 0
                && numOfAudio == 0
                && numOfApp == 0
                && numOfOthers == 0) {
            Logger.error("TableRecvHistoryDataHelper", "[addHistory] Skip for zero files");
            return false;
        }

        // The record is inserted before the transaction starts, so its id is available as the pid
        // for every file row. The record itself is outside the transaction.
        long insertedPid = RecvHistoryProcessor.insertRecord(context, timestamp, deviceId,
                numOfImage, numOfVideo, numOfAudio, numOfApp, numOfOthers, thumbPath);
        // A negative id means the record insert failed, and in that case no file rows are written.
        if (insertedPid < 0) {
            Logger.error("TableRecvHistoryDataHelper", "[addHistory] failed to insert list data");
            return false;
        }

        // The file inserts are grouped in one transaction. The try/finally makes endTransaction
        // run even when an insert throws.
        RecvHistoryFileStore.beginTransaction(context);
        try {

        for (int i = 0; i < listImages.size(); ++i) {
            ImageBean bean = listImages.get(i);
            // Image rows use type 2 and keep the real thumb path. The finished flag passed below
            // is always true, because only DONE items reach the insert.
            if (bean.getState() == TaskState.DONE) {
                /* Insert file data */
                long historyFileId = RecvHistoryFileStore.insertHistoryFile(context, (int) insertedPid,
                        bean.getDisplayName(), 2,
                        bean.getSize(), bean.getPath(),
                        bean.getRealThumbPath(),
                        null, null, null,
                        bean.getState() == TaskState.DONE);
                // A failed insert is only logged. The loop goes on, and the transaction is still
                // marked successful at the end.
                if (historyFileId < 0) {
                    Logger.error("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data"
                            + " => " + bean.getDisplayName());
                }
            }
        }

        for (int i = 0; i < listVideos.size(); ++i) {
            // Video rows use type 1 and also store the real thumb path.
            VideoBean bean = listVideos.get(i);
            if (bean.getState() == TaskState.DONE) {
                /* Insert file data */
                long historyFileId = RecvHistoryFileStore.insertHistoryFile(context, (int) insertedPid,
                        bean.getDisplayName(), 1,
                        bean.getSize(), bean.getPath(), bean.getRealThumbPath(),
                        null, null, null,
                        bean.getState() == TaskState.DONE);
                if (historyFileId < 0) {
                    Logger.error("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data"
                            + " => " + bean.getDisplayName());
                }
            }
        }

        for (int i = 0; i < listAudios.size(); ++i) {
            // Music rows use type 3, with the album in prop1 and the artist in prop2, the slots
            // the loader reads back.
            MusicBean bean = listAudios.get(i);
            if (bean.getState() == TaskState.DONE) {
                /* Insert file data */
                long historyFileId = RecvHistoryFileStore.insertHistoryFile(context, (int) insertedPid,
                        bean.getDisplayName(), 3,
                        bean.getSize(), bean.getPath(),
                        null,
                        bean.getAlbum(), bean.getArtist(), null,
                        bean.getState() == TaskState.DONE);
                if (historyFileId < 0) {
                    Logger.error("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data"
                            + " => " + bean.getDisplayName());
                }
            }
        }

        for (int i = 0; i < listApp.size(); ++i) {
            AppBean bean = listApp.get(i);
            if (bean.getState() == TaskState.DONE) {
                // The icon comes from the bean when it has one, otherwise from IconLoader by
                // package name. If neither gives a bitmap, the row is stored without icon bytes.
                Bitmap bitmap = null;
                // The bean's icon is cast to BitmapDrawable, so this path needs the icon to be of
                // that type.
                if (bean.getIcon() != null)
                    bitmap = ((BitmapDrawable) bean.getIcon()).getBitmap();
                else
                    bitmap = IconLoader.loadIconFile(bean.getPackageName());

                byte[] iconBytes = null;
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Encoded as PNG, so the loader and loadThumbDrawable can decode the same
                    // bytes with BitmapFactory.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    iconBytes = stream.toByteArray();
                }

                // App rows use type 5, with the app name in prop1 and the icon bytes in raw_data.
                long historyFileId = RecvHistoryFileStore.insertHistoryFile(context, (int) insertedPid,
                        bean.getDisplayName(), 5,
                        bean.getSize(), bean.getPath(),
                        null,
                        bean.getAppName(), null, iconBytes,
                        bean.getState() == TaskState.DONE);
                if (historyFileId < 0) {
                    Logger.error("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data"
                            + " => " + bean.getDisplayName());
                }
            }
        }

        for (int i = 0; i < listOthers.size(); ++i) {
            // Other files use type 0 and carry no thumb, extra fields or raw data.
            OtherBean bean = listOthers.get(i);
            if (bean.getState() == TaskState.DONE) {
                /* Insert file data */
                long historyFileId = RecvHistoryFileStore.insertHistoryFile(context, (int) insertedPid,
                        bean.getDisplayName(), 0,
                        bean.getSize(), bean.getPath(),
                        null,
                        null, null, null,
                        bean.getState() == TaskState.DONE);
                if (historyFileId < 0) {
                    Logger.error("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data"
                            + " => " + bean.getDisplayName());
                }
            }
        }

        for (int i = 0; i < listDocument.size(); ++i) {
            // Documents are saved with the same type 0 as others, so the loader reads them back as
            // OtherBean.
            DocumentBean bean = listDocument.get(i);
            if (bean.getState() == TaskState.DONE) {
                /* Insert file data */
                long historyFileId = RecvHistoryFileStore.insertHistoryFile(context, (int) insertedPid,
                        bean.getDisplayName(), 0,
                        bean.getSize(), bean.getPath(),
                        null,
                        null, null, null,
                        bean.getState() == TaskState.DONE);
                if (historyFileId < 0) {
                    Logger.error("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data"
                            + " => " + bean.getDisplayName());
                }
            }
        }

        // Reached only when every loop has finished without throwing. The finally then ends the
        // transaction in either case.
        RecvHistoryFileStore.setTransactionSuccessful(context);
        } finally {
            RecvHistoryFileStore.endTransaction(context);
        }

        return true;
    }

    /**
     * File rows are removed first and the record second. Both deletes run whatever the first one
     * returns.
     */
    public static boolean removeHistory(Context context, int pid) {
        int deletedFiles = RecvHistoryFileStore.deleteFilesByPid(context, pid);
        int deletedHistories = RecvHistoryProcessor.deleteRecord(context, pid);

        // True only when both deletes removed something, so a record with no file rows reports
        // false even though the record itself was deleted.
        if (deletedFiles > 0 && deletedHistories > 0)
            return true;

        return false;
    }

    /**
     * True when at least one row with this id was deleted.
     */
    public static boolean removeHistoryFile(Context context, int fileId) {
        int deletedFiles = RecvHistoryFileStore.deleteFileById(context, fileId);

        if (deletedFiles > 0)
            return true;

        return false;
    }
}
