/*
 * Turns a finished TransferData into a received-history entry. addHistory counts the DONE items in
 * each category and inserts one summary record through RecvHistoryProcessor. Then, inside one
 * RecvHistoryDb batch, it inserts one file row per DONE item, tied to that record's id. The
 * summary's thumbnail is the first non-empty real thumb path of an image, or failing that, of a
 * video. deleteHistory removes a record's file rows before the record itself, and
 * deleteHistoryFile removes a single file row by its id.
 */
package com.drarivik.transfer.transfer.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class HistoryDataHelper {
    
    /**
     * Images are searched before videos, and the first non-empty real thumb path wins. If neither
     * list has one, null is returned, not an empty string.
     */
    private static String findThumbPath(TransferData ms) {
        String thumbPath = null;
        List<ImageBean> images = ms.getImages();
        for (int i=0; i<images.size(); i++) {
            if (!TextUtils.isEmpty(images.get(i).getRealThumbPath())) {
                thumbPath = images.get(i).getRealThumbPath();
                break;
            }
        }
        
        if (null == thumbPath) {
            List<VideoBean> videos = ms.getVideos();
            for (int i=0; i<videos.size(); i++) {
                if (!TextUtils.isEmpty(videos.get(i).getRealThumbPath())) {
                    thumbPath = videos.get(i).getRealThumbPath();
                    break;
                }
            }
        }
        
        return thumbPath;
    }
    
    /**
     * Returns true only when the summary record was inserted; a failed insert of a single file row
     * is logged but does not change the result. Returns false without writing anything when no
     * item in any category is DONE.
     */
    public static boolean addHistory(Context c, long time, String name, TransferData ms) {
        boolean result = false;
        int numOfImage = 0;
        int numOfVideo = 0;
        int numOfAudio = 0;
        int numOfApp = 0;
        // Documents and other files both count toward numOfOthers.
        int numOfOthers = 0;
        
        List<ImageBean> images = ms.getImages();
        for (int i=0; i<images.size(); i++) {
            // Only items in TaskState.DONE are counted. The same test later decides which file
            // rows are written, so the counts match the rows attempted.
            if (images.get(i).getState() == TaskState.DONE) {
                numOfImage++;
            }
        }
        
        List<VideoBean> videos = ms.getVideos();
        for (int i=0; i<videos.size(); i++) {
            if (videos.get(i).getState() == TaskState.DONE) {
                numOfVideo++;
            }
        }
        
        List<MusicBean> music = ms.getMusic();
        for (int i=0; i<music.size(); i++) {
            if (music.get(i).getState() == TaskState.DONE) {
                numOfAudio++;
            }
        }
        
        List<AppBean> apps = ms.getApps();
        for (int i=0; i<apps.size(); i++) {
            if (apps.get(i).getState() == TaskState.DONE) {
                numOfApp++;
            }
        }
        
        List<OtherBean> others = ms.getOthers();
        for (int i=0; i<others.size(); i++) {
            if (others.get(i).getState() == TaskState.DONE) {
                numOfOthers++;
            }
        }
        
        // Example: 3 images with 2 DONE, 1 DONE document and 1 DONE other file give numOfImage=2
        // and numOfOthers=2. The record is inserted with those counts, and 4 file rows follow.
        List<DocumentBean> documents = ms.getDocuments();
        for (int i=0; i<documents.size(); i++) {
            if (documents.get(i).getState() == TaskState.DONE) {
                numOfOthers++;
            }
        }

        String thumbPath = findThumbPath(ms);
        Logger.info("TableRecvHistoryDataHelper", "[addHistory] "
            + "numOfImage=" + numOfImage
            + ", numOfVideo=" + numOfVideo
            + ", numOfAudio=" + numOfAudio
            + ", numOfApp=" + numOfApp
            + ", thumbPath=" + thumbPath);

        if (numOfImage == 0 && numOfVideo == 0
        	&& numOfAudio == 0 && numOfApp == 0
            && numOfOthers == 0) {
            Logger.warn("TableRecvHistoryDataHelper", "[addHistory] "
                + "Skip for zero files");
            return result;
        }

        // A negative pid means the summary insert failed and no file rows are written. Otherwise
        // pid is narrowed to int for each file row.
        long pid = RecvHistoryProcessor.insertRecord(c, time, name, numOfImage, numOfVideo,
                numOfAudio, numOfApp, numOfOthers, thumbPath);
        if (pid < 0) {
            Logger.warn("TableRecvHistoryDataHelper", "[addHistory] failed to insert list data");
        } else {
            long id = -1;
            // All file inserts run between beginBatch and the endBatch and commitBatch pair, so
            // they form one batch, and a failed row does not stop the rows after it.
            RecvHistoryDb.beginBatch(c);
            for (int i=0; i<images.size(); i++) {
                ImageBean ib = images.get(i);
                if (ib.getState() == TaskState.DONE) {
                    // Images are stored with type 2 and their real thumb path, while the two
                    // property fields and the raw data stay null. The finished flag repeats the
                    // DONE test, so every row written here is marked finished.
                    id = RecvHistoryDb.insertFile(c, (int)pid
                        , ib.getDisplayName()
                        , 2
                        , ib.getSize()
                        , ib.getPath()
                        , ib.getRealThumbPath()
                        , null, null, null
                        , (ib.getState() == TaskState.DONE));
                    if (id < 0) {
                        Logger.warn("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data => "
                            + ib.getDisplayName());
                    }
                }
            }
            
            for (int i=0; i<videos.size(); i++) {
                VideoBean vb = videos.get(i);
                if (vb.getState() == TaskState.DONE) {
                    // Videos use type 1 and, like images, keep their real thumb path.
                    id = RecvHistoryDb.insertFile(c, (int)pid
                            , vb.getDisplayName()
                            , 1
                            , vb.getSize()
                            , vb.getPath()
                            , vb.getRealThumbPath()
                            , null, null, null
                            , (vb.getState() == TaskState.DONE));
                    if (id < 0) {
                        Logger.warn("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data => "
                            + vb.getDisplayName());
                    }
                }
            }
            
            for (int i=0; i<music.size(); i++) {
                MusicBean mb = music.get(i);
                if (mb.getState() == TaskState.DONE) {
                    // Music rows use type 3, with no thumb path and with the album and artist in
                    // the two property fields.
                    id = RecvHistoryDb.insertFile(c, (int)pid
                            , mb.getDisplayName()
                            , 3
                            , mb.getSize()
                            , mb.getPath()
                            , null
                            , mb.getAlbum()
                            , mb.getArtist(), null
                            , (mb.getState() == TaskState.DONE));
                    if (id < 0) {
                        Logger.warn("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data => "
                            + mb.getDisplayName());
                    }
                }
            }
            
            for (int i=0; i<apps.size(); i++) {
                AppBean ab = apps.get(i);
                if (ab.getState() == TaskState.DONE) {
                    // The app icon comes from the bean's Drawable when present, otherwise from
                    // IconLoader by package name. If a bitmap is found, it is PNG-compressed at
                    // quality 100 and stored as the row's raw data, which
                    // RecvHistoryDb.loadRawThumb can later decode for this record.
                    byte[] iconData = null;
                    Drawable ad = ab.getIcon();
                    Bitmap b = null;
                    if (ad != null) { 
                        b = ((BitmapDrawable)ad).getBitmap();
                    } else {
                        b = IconLoader.loadIconFile(ab.getPackageName());
                    }
                    if (b != null) {
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, bo);
                        iconData = bo.toByteArray();
                    }
                    
                    // App rows use type 5 with the app name as the first property.
                    id = RecvHistoryDb.insertFile(c, (int)pid
                            , ab.getDisplayName()
                            , 5
                            , ab.getSize()
                            , ab.getPath()
                            , null
                            , ab.getAppName()
                            , null, iconData
                            , (ab.getState() == TaskState.DONE));
                    if (id < 0) {
                        Logger.warn("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data => "
                            + ab.getDisplayName());
                    }
                }
            }

            for (int i=0; i<others.size(); i++) {
                OtherBean ob = others.get(i);
                if (ob.getState() == TaskState.DONE) {
                    // Other files use type 0 and store only name, size and path.
                    id = RecvHistoryDb.insertFile(c, (int)pid
                            , ob.getDisplayName()
                            , 0
                            , ob.getSize()
                            , ob.getPath()
                            , null, null
                            , null, null
                            , (ob.getState() == TaskState.DONE));
                    if (id < 0) {
                        Logger.warn("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data => "
                            + ob.getDisplayName());
                    }
                }
            }           
            
            for (int i=0; i<documents.size(); i++) {
            	DocumentBean ob = documents.get(i);
            	if (ob.getState() == TaskState.DONE) {
            		// Documents are stored with the same type 0 as other files, so the stored rows
            		// do not tell the two apart.
            		id = RecvHistoryDb.insertFile(c, (int)pid
            				, ob.getDisplayName()
            				, 0
            				, ob.getSize()
            				, ob.getPath()
            				, null, null
            				, null, null
            				, (ob.getState() == TaskState.DONE));
            		if (id < 0) {
            			Logger.warn("TableRecvHistoryDataHelper", "[addHistory] failed to insert file data => "
            					+ ob.getDisplayName());
            		}
            	}
            }           
            
            // endBatch runs before commitBatch, keeping the begin, mark and end order that those
            // helpers forward to the database helper.
            RecvHistoryDb.endBatch(c);
            RecvHistoryDb.commitBatch(c);
            
            result = true;
        }
                
        return result;
    }
    
    /**
     * File rows are deleted before the summary record. The result is true only when both deletes
     * removed at least one row, so a record that had no file rows returns false even though the
     * record itself was deleted.
     */
    public static boolean deleteHistory(Context c, int pid) {
        boolean result = false;
        
        int delfiles = RecvHistoryDb.deleteFilesByPid(c, pid);
        int delrecords = RecvHistoryProcessor.deleteRecord(c, pid);
        
        if (delfiles > 0 && delrecords > 0) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * True when at least one file row with this id was deleted. The summary record and its counts
     * are left unchanged.
     */
    public static boolean deleteHistoryFile(Context c, int id) {
        boolean result = false;
        
        int delfiles = RecvHistoryDb.deleteFileById(c, id);
        if (delfiles > 0) {
            result = true;
        }
        
        return result;
    }
    
}
