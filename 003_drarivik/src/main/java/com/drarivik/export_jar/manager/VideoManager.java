/*
 * Answers video commands from a connected client through one shared singleton. init stores the
 * Context, registers this instance with the CMsgHandler under every code in cmdCodes, and resolves
 * the storage directories and a default video folder. getReply2 then sends list, thumbnail, add
 * and delete requests to their handlers. Each handler builds a reply that copies command, sequence
 * and version from the request. Listing merges MediaStore rows with VideoScanner results,
 * thumbnail and add requests hand queues to VideoThumbnailFactory and AddVideoManager, and delete
 * removes MediaStore rows and broadcasts the paths it handled. init must run first, because every
 * handler returns null while context is null.
 */
package com.drarivik.export_jar.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.media.AddVideoManager;
import com.drarivik.export_jar.media.VideoScannerManager;
import com.drarivik.export_jar.media.VideoThumbnailFactory;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.util.FileChecksum;
import com.drarivik.export_jar.util.ThreadIdUtil;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.ResponseBuilder;
import com.drarivik.export_jar.util2.StorageUtil;
import com.drarivik.export_jar.video.VideoScanner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoManager implements ReplyHandler
{
  /**
   * Created eagerly when the class loads, so getInstance never returns null and every caller
   * shares context, storageDirs and defaultPath.
   */
  private static final VideoManager instance = new VideoManager();
  /**
   * init registers all six codes. getReply2 has cases for only four of them, so a request under
   * either result code falls to the default case and gets a null reply.
   */
  private final short[] cmdCodes = { CMsgPackage.CMD_VIDEO_ADD, CMsgPackage.CMD_VIDEO_ADD_RESULT, CMsgPackage.CMD_VIDEO_DELETE, CMsgPackage.CMD_VIDEO_GET_LIST, CMsgPackage.CMD_VIDEO_GET_THUMNNAIL, CMsgPackage.CMD_VIDEO_GET_THUMNNAIL_RESULT };
  /**
   * Stays null until init succeeds, and every request handler checks it before doing any work.
   */
  private Context context = null;
  /**
   * Filled by init from StorageUtil, with each entry rewritten through toSdcard0Path. The list
   * reply sends it as "sdlist" and skips null entries.
   */
  public String[] storageDirs = null;
  /**
   * The external storage root plus "/video/", rewritten through toSdcard0Path, and sent in the
   * list reply under the key "defautlPath" exactly as spelled.
   */
  public String defaultPath = null;

  private VideoManager()
  {
  }

  public static final VideoManager getInstance()
  {
    return instance;
  }

  /**
   * Builds the full video list reply in two passes. First come MediaStore rows from
   * queryVideoList, then VideoScanner entries that are not already in that list. The method
   * returns null when context or the request is null. A JSONException or IOException is logged,
   * and the reply then goes back with only its copied header, because setJsonData runs only at the
   * end of the try block.
   */
  private CMsgPackage getAllVideoList2(CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage;
    if ((this.context != null) && (paramCMsgPackage != null))
    {
      localCMsgPackage = new CMsgPackage();
      localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
      localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
      localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
      try
      {
        // Both lists are matched later with indexOf, so which entries count as the same video
        // depends on VideoInfo equality.
        ArrayList<VideoInfo> localArrayList1 = queryVideoList();
        ArrayList<VideoInfo> localArrayList2 = VideoScanner.queryVideoList(this.context);
        JSONArray localJSONArray1 = new JSONArray();
        if (localArrayList1 != null)
        {
          int i = localArrayList1.size();
          for (int j = 0; j < i; j++)
          {
            VideoInfo localVideoInfo1 = localArrayList1.get(j);
            if (localVideoInfo1 != null)
            {
              JSONObject localJSONObject1 = new JSONObject();
              localJSONObject1.put("id", String.valueOf(localVideoInfo1.getId()));
              // Paths go out in sdcard0 form. The adler32 checksum is added only when that
              // conversion gives a non-null path.
              String str1 = StoragePathUtils.toSdcard0Path(localVideoInfo1.getPath());
              if (str1 != null)
                localJSONObject1.put("adler32", FileChecksum.fileChecksum(str1));
              localJSONObject1.put("video_file_path", str1);
              int k = -1;
              if (localArrayList2 != null)
                k = localArrayList2.indexOf(localVideoInfo1);
              // A MediaStore video that the scanner also found takes the scanner's date_added. It
              // is removed from the scanner list so the second pass cannot emit it again. For
              // example, scanner entries [A, B] with A matched leave only [B] for the second pass.
              if (k >= 0)
              {
                localJSONObject1.put("isPcPush", 0);
                long l4 = localArrayList2.remove(k).getDate_added();
                localJSONObject1.put("date", String.valueOf(l4));
              }
              else
              {
                // Without a scanner match the date is the later of the two MediaStore times. For
                // example, added 1000 and modified 1500 gives "1500".
                long l1 = localVideoInfo1.date_added;
                long l3 = localVideoInfo1.date_modified;
                long l2 = Math.max(l1, l3);
                localJSONObject1.put("isPcPush", 0);
                localJSONObject1.put("date", String.valueOf(l2));
              }
              // isWxVid separates the sources: 0 for MediaStore rows and 1 for entries only the
              // scanner reported.
              localJSONObject1.put("isWxVid", 0);
              localJSONObject1.put("display_name", localVideoInfo1.getDisplay_name());
              localJSONObject1.put("size", String.valueOf(localVideoInfo1.getSize()));
              localJSONObject1.put("type", localVideoInfo1.getMime_type());
              localJSONObject1.put("duration", String.valueOf(localVideoInfo1.getDuration()));
              localJSONObject1.put("resolution", localVideoInfo1.getResolution());
              localJSONObject1.put("thumbnail_path", StoragePathUtils.toSdcard0Path(localVideoInfo1.getThumb_path()));
              localJSONArray1.put(localJSONObject1);
            }
          }
        }
        if (localArrayList2 != null)
        {
          for (VideoInfo localVideoInfo1 : localArrayList2)
          {
            // The indexOf check on the MediaStore list is a second guard, on top of the removals
            // made in the first pass, against sending the same video twice.
            if ((localVideoInfo1 != null) && ((localArrayList1 == null) || (localArrayList1.indexOf(localVideoInfo1) < 0)))
            {
              String str4 = StoragePathUtils.toSdcard0Path(localVideoInfo1.getPath());
              // Scanner entries whose file no longer exists on disk are left out of the reply.
              if (!new File(str4).exists())
                continue;
              JSONObject localJSONObject3 = new JSONObject();
              if (str4 != null)
                localJSONObject3.put("adler32", FileChecksum.fileChecksum(str4));
              localJSONObject3.put("video_file_path", str4);
              localJSONObject3.put("isPcPush", 0);
              localJSONObject3.put("isWxVid", 1);
              localJSONObject3.put("display_name", localVideoInfo1.getDisplay_name());
              localJSONObject3.put("size", String.valueOf(localVideoInfo1.getSize()));
              // The MIME type comes from the extension after the last dot. For example,
              // "/v/clip.mp4" gives "mp4", which is then looked up in MimeTypeMap. A path with no
              // dot, or one whose only dot is at index 0, looks up "".
              int m = str4.lastIndexOf(".");
              String str5 = "";
              if (m > 0)
                str5 = str4.substring(m + 1);
              localJSONObject3.put("type", android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(str5));
              localJSONObject3.put("date", String.valueOf(localVideoInfo1.getDate_added()));
              localJSONObject3.put("duration", String.valueOf(localVideoInfo1.getDuration()));
              localJSONObject3.put("thumbnail_path", StoragePathUtils.toSdcard0Path(localVideoInfo1.getThumb_path()));
              localJSONArray1.put(localJSONObject3);
            }
          }
        }
        JSONArray localJSONArray3 = new JSONArray();
        // A null or empty storageDirs gives an empty "sdlist" array rather than leaving the key
        // out.
        if ((this.storageDirs != null) && (this.storageDirs.length > 0))
          for (int i2 = 0; i2 < this.storageDirs.length; i2++)
            if (this.storageDirs[i2] != null)
              localJSONArray3.put(this.storageDirs[i2]);
        JSONObject localJSONObject4 = new JSONObject();
        localJSONObject4.put("sdlist", localJSONArray3);
        localJSONObject4.put("result_list", localJSONArray1);
        localJSONObject4.put("defautlPath", this.defaultPath);
        // The list, directories and default path travel together inside one result object marked
        // as successful.
        JSONObject localJSONObject5 = ResponseBuilder.jsonResult(true, localJSONObject4);
        String str6 = "getAllVideoList() json = " + localJSONObject5.toString() + " cmd = " + (int) localCMsgPackage.getMsgHeadCmd();
        AppLog.Logger.debug("CVideoManager", str6);
        localCMsgPackage.setJsonData(localJSONObject5);
      }
      catch (JSONException localJSONException)
      {
        AppLog.Logger.error("CVideoManager", localJSONException);
      }
      catch (IOException localIOException)
      {
        AppLog.Logger.error("CVideoManager", localIOException);
      }
    }
    else
    {
      localCMsgPackage = null;
    }
    return localCMsgPackage;
  }

  /**
   * Handles a thumbnail request whose "video_id_list" holds objects with "id" and
   * "video_file_path". It finds existing thumbnail rows for those ids and queues one VideoInfo per
   * id to VideoThumbnailFactory. Ids with a thumbnail row carry its id, path and size; the others
   * carry only id and path. The reply starts as a success string and is replaced by a failure
   * string if anything throws. A request without the list gets the success reply and nothing is
   * queued.
   */
  private CMsgPackage getVideoThumbnail2(CMsgPackage paramCMsgPackage)
  {
    Cursor localCursor = null;
    CMsgPackage localCMsgPackage;
    if ((this.context != null) && (paramCMsgPackage != null))
    {
      localCMsgPackage = new CMsgPackage();
      localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
      localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
      localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
      localCMsgPackage.setJsonData(ResponseBuilder.stringResult(true, "success"));
      JSONObject localJSONObject1 = paramCMsgPackage.getJsonData();
      if ((localJSONObject1 != null) && (localJSONObject1.has("video_id_list")))
      {
        String str1 = "getVideoThumbnail() recvJson = " + localJSONObject1.toString();
        AppLog.Logger.debug("CVideoManager", str1);
        try
        {
          JSONArray localJSONArray1 = localJSONObject1.getJSONArray("video_id_list");
          int i = localJSONArray1.length();
          // Builds one placeholder per entry joined by OR. For example, three entries give
          // "video_id=? OR video_id=? OR video_id=?", with the ids in arrayOfString in the same
          // order.
          StringBuilder localStringBuilder = new StringBuilder();
          String[] arrayOfString = new String[i];
          // These are parallel lists: the id at index k belongs to the path at index k. Every
          // removal below takes the same index from both lists to keep them aligned.
          ArrayList localArrayList1 = new ArrayList();
          ArrayList localArrayList2 = new ArrayList();
          for (int j = 0; j < i; j++)
          {
            JSONObject localJSONObject2 = localJSONArray1.getJSONObject(j);
            String str2 = localJSONObject2.getString("id");
            localStringBuilder.append("video_id=?");
            if (j != i - 1)
              localStringBuilder.append(" OR ");
            arrayOfString[j] = str2;
            localArrayList1.add(str2);
            // Paths are turned into emulated form before being queued, the reverse of the sdcard0
            // form used in replies.
            localArrayList2.add(StoragePathUtils.toEmulatedPath(localJSONObject2.getString("video_file_path")));
          }
          Uri localUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
          String[] arrayOfString1 = { "_id", "video_id", "_data", "width", "height" };
          String str4 = localStringBuilder.toString();
          localCursor = this.context.getContentResolver().query(localUri, arrayOfString1, str4, arrayOfString, null);
          ArrayList<BaseQueue> localArrayList3 = new ArrayList<BaseQueue>(i);
          if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst()))
          {
            do
            {
              String str7 = String.valueOf(localCursor.getLong(1));
              // The index is read before the id is removed so that the matching path can be
              // removed at the same position. For example, ids ["5","7","9"] and a row for 7 give
              // index 1, which removes "7" and the second path.
              int i3 = localArrayList1.indexOf(str7);
              // ids that already have a thumbnail are taken out of the pending lists
              if (localArrayList1.remove(str7))
              {
                // If a second thumbnail row arrives for the same id, the id is already gone, so
                // that row is skipped.
                long l2 = localCursor.getLong(0);
                String str8 = localCursor.getString(2);
                int i4 = localCursor.getInt(3);
                int i5 = localCursor.getInt(4);
                VideoInfo localVideoInfo1 = new VideoInfo();
                localVideoInfo1.setThumbnailId(l2);
                localVideoInfo1.setId(ThreadIdUtil.parseId(str7));
                localVideoInfo1.setThumb_path(str8);
                localVideoInfo1.setThumbnailWidth(i4);
                localVideoInfo1.setThumbnailHeight(i5);
                localVideoInfo1.setPath((String)localArrayList2.remove(i3));
                localArrayList3.add(localVideoInfo1);
              }
            }
            while (localCursor.moveToNext());
          }
          // Whatever is left in the id list had no thumbnail row, and each of those ids is queued
          // with only its id and path.
          int k = 0;
          int m = localArrayList1.size();
          while (k < m)
          {
            String str5 = (String)localArrayList1.get(k);
            String str6 = (String)localArrayList2.get(k);
            VideoInfo localVideoInfo2 = new VideoInfo();
            localVideoInfo2.setId(ThreadIdUtil.parseId(str5));
            localVideoInfo2.setPath(str6);
            localArrayList3.add(localVideoInfo2);
            k++;
          }
          // Both kinds of entry go to the factory in one queue: those with an existing thumbnail
          // first, then those without.
          VideoThumbnailFactory.getInstance(this.context).handelQueue(localArrayList3, this.context);
        }
        catch (JSONException localJSONException)
        {
          AppLog.Logger.error("CVideoManager", localJSONException);
          localCMsgPackage.setJsonData(ResponseBuilder.stringResult(false, localJSONException.toString()));
        }
        catch (Exception localException)
        {
          AppLog.Logger.error("CVideoManager", localException);
          localCMsgPackage.setJsonData(ResponseBuilder.stringResult(false, localException.toString()));
        }
        finally
        {
          // The cursor is closed on success and on failure, and a null cursor from the query is
          // allowed.
          if (localCursor != null)
            localCursor.close();
        }
      }
    }
    else
    {
      localCMsgPackage = null;
    }
    return localCMsgPackage;
  }

  /**
   * Handles an add request whose "add_phone_video_list" holds entries with "persudo_id",
   * "video_file_path", and optionally "video_file_name" and "create_time". The entries become
   * VideoInfo objects that are handed to AddVideoManager in one queue. The reply is a success
   * string whenever context and the request are present, even when parsing throws, because both
   * catch blocks only log.
   */
  private CMsgPackage addOneVideo2(CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage = null;
    if ((this.context != null) && (paramCMsgPackage != null))
    {
      localCMsgPackage = new CMsgPackage();
      localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
      localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
      localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
      localCMsgPackage.setJsonData(ResponseBuilder.stringResult(true, "success"));
      JSONObject localJSONObject1 = paramCMsgPackage.getJsonData();
      if ((localJSONObject1 != null) && (localJSONObject1.has("add_phone_video_list")))
      {
        String str2 = "addOneVideo() recvJson = " + localJSONObject1.toString();
        AppLog.Logger.debug("CVideoManager", str2);
        try
        {
          JSONArray localJSONArray = localJSONObject1.getJSONArray("add_phone_video_list");
          int i = localJSONArray.length();
          ArrayList<BaseQueue> localArrayList = new ArrayList<BaseQueue>();
          String str3 = null;
          long l = 0L;
          String str5 = null;
          String str4 = null;
          // The per-entry fields are reset at the top of each pass, so an optional field missing
          // in one entry cannot inherit the value from the entry before it.
          int j = 0;
          while (j < i)
          {
            JSONObject localJSONObject2 = localJSONArray.getJSONObject(j);
            str3 = null;
            l = 0L;
            str5 = null;
            str4 = null;
            if (localJSONObject2 != null)
            {
              if (localJSONObject2.has("persudo_id"))
              {
                String str6 = localJSONObject2.getString("persudo_id");
                str3 = str6;
              }
              if (localJSONObject2.has("video_file_path"))
              {
                String str7 = localJSONObject2.getString("video_file_path");
                str4 = StoragePathUtils.toEmulatedPath(str7);
              }
              if (localJSONObject2.has("video_file_name"))
                str5 = localJSONObject2.getString("video_file_name");
              // A missing create_time leaves the date at 0, and a missing file name leaves
              // display_name null.
              if (localJSONObject2.has("create_time"))
              {
                long l2 = localJSONObject2.getLong("create_time");
                l = l2;
              }
              // an entry without id or path ends the request without queueing anything
              if ((str3 == null) || (str4 == null))
                return localCMsgPackage;
              VideoInfo localVideoInfo = new VideoInfo();
              localVideoInfo.setPcId(str3);
              localVideoInfo.setPath(str4);
              localVideoInfo.setDisplay_name(str5);
              localVideoInfo.setDate_added(l);
              localArrayList.add(localVideoInfo);
            }
            j++;
          }
          // Reached only when every entry had both an id and a path. The whole batch is queued at
          // once, after all entries have been parsed.
          AddVideoManager.getInstance().handelQueue(localArrayList, this.context);
        }
        catch (JSONException localJSONException)
        {
          AppLog.Logger.error("CVideoManager", localJSONException);
        }
        catch (Exception localException)
        {
          AppLog.Logger.error("CVideoManager", localException);
        }
      }
    }
    return localCMsgPackage;
  }

  /**
   * Reads every external MediaStore video row into a VideoInfo and attaches its thumbnail path
   * from queryThumbnailPaths. It returns null when context is null, when there are no rows, or
   * when the query throws before the list is created. An exception part way through the rows
   * returns the partial list.
   */
  private ArrayList<VideoInfo> queryVideoList()
  {
    ArrayList<VideoInfo> localArrayList = null;
    if (this.context == null)
      return localArrayList;
    // The cursor getters below read by position, so this column order must match indexes 0 to 8.
    String[] arrayOfString = { "_id", "_data", "_display_name", "_size", "mime_type", "date_added", "date_modified", "duration", "resolution" };
    // The thumbnail map is built before the video query. When it is null, every thumb_path is left
    // unset.
    HashMap<Long, String> localHashMap = queryThumbnailPaths();
    Cursor localCursor = null;
    try
    {
      Uri localUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      ContentResolver localContentResolver = this.context.getContentResolver();
      localCursor = localContentResolver.query(localUri, arrayOfString, null, null, null);
      if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst()))
      {
        int j = localCursor.getCount();
        localArrayList = new ArrayList<VideoInfo>(j);
        do
        {
          VideoInfo localVideoInfo = new VideoInfo();
          long l = localCursor.getLong(0);
          localVideoInfo.setId(l);
          String str1 = localCursor.getString(1);
          localVideoInfo.setPath(str1);
          String str2 = localCursor.getString(2);
          localVideoInfo.setDisplay_name(str2);
          long l1 = localCursor.getLong(3);
          localVideoInfo.setSize(l1);
          String str3 = localCursor.getString(4);
          localVideoInfo.setMime_type(str3);
          long l2 = localCursor.getLong(5);
          localVideoInfo.setDate_added(l2);
          long l3 = localCursor.getLong(6);
          localVideoInfo.setDate_modified(l3);
          localVideoInfo.setDuration(localCursor.getLong(7));
          String str4 = localCursor.getString(8);
          localVideoInfo.setResolution(str4);
          if (localHashMap != null)
          {
            // Lookup is by the video _id. Videos with no thumbnail row get a null thumb_path.
            String str5 = localHashMap.get(Long.valueOf(l));
            localVideoInfo.setThumb_path(str5);
          }
          localArrayList.add(localVideoInfo);
        }
        while (localCursor.moveToNext());
      }
    }
    catch (Exception localException3)
    {
      AppLog.Logger.error("CVideoManager", localException3);
    }
    finally
    {
      if (localCursor != null)
        try
        {
          localCursor.close();
        }
        catch (Exception localException5)
        {
          // closing failures are ignored
        }
    }
    return localArrayList;
  }

  /**
   * Handles a delete request whose "del_phone_video_list" holds entries with "id" and/or
   * "file_path", and adds one result object per entry. Result 1 means the file still exists and
   * nothing was deleted. Result 0 means the media row and its thumbnail rows were deleted. Result
   * 3 means the media row was deleted but no thumbnail row was. Result 2 means no media row was
   * deleted. The reply carries JSON only when the list is present and nothing throws; otherwise
   * only its copied header.
   */
  private CMsgPackage deleteOneVideo2(CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage;
    if ((this.context == null) || (paramCMsgPackage == null))
    {
      AppLog.Logger.debug("CVideoManager", "deleteOneVideo() null return 1");
      localCMsgPackage = null;
      return localCMsgPackage;
    }
    localCMsgPackage = new CMsgPackage();
    localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
    localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
    localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
    JSONObject localJSONObject2 = paramCMsgPackage.getJsonData();
    if (localJSONObject2 != null)
    {
      String str1 = "deleteOneVideo() recvJson = " + localJSONObject2.toString();
      AppLog.Logger.debug("CVideoManager", str1);
    }
    if ((localJSONObject2 == null) || (!localJSONObject2.has("del_phone_video_list")))
    {
      AppLog.Logger.debug("CVideoManager", "deleteOneVideo() null return 2");
    }
    else
    {
      try
      {
        JSONArray localJSONArray1 = localJSONObject2.getJSONArray("del_phone_video_list");
        int i = localJSONArray1.length();
        JSONArray localJSONArray2 = new JSONArray();
        ArrayList localArrayList = new ArrayList();
        String str3 = null;
        String str2 = null;
        for (int j = 0; j < i; j++)
        {
          JSONObject localJSONObject3 = localJSONArray1.getJSONObject(j);
          str3 = null;
          str2 = null;
          // Null entries and entries with neither id nor path are skipped without adding a result
          // object.
          if (localJSONObject3 == null)
            continue;
          if (localJSONObject3.has("id"))
          {
            String str5 = localJSONObject3.getString("id");
            str2 = str5;
          }
          if (localJSONObject3.has("file_path"))
          {
            String str6 = localJSONObject3.getString("file_path");
            str3 = StoragePathUtils.toEmulatedPath(str6);
          }
          if ((str2 == null) && (str3 == null))
            continue;
          JSONObject localJSONObject4 = new JSONObject();
          // A File is made only when a path was given. An id-only entry therefore always takes the
          // delete branch.
          File localFile = str3 == null ? null : new File(str3);
          localJSONObject4.put("id", str2);
          // The result echoes the path in sdcard0 form next to the id as received.
          String str7 = StoragePathUtils.toSdcard0Path(str3);
          localJSONObject4.put("video_file_path", str7);
          // only entries whose file is already gone, or that name no file, are removed from the media store
          if ((localFile == null) || (!localFile.exists()))
          {
            Uri localUri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // With only a path, the media _id is looked up by its _data column, using the first
            // matching row.
            if (str2 == null)
            {
              String[] arrayOfString1 = { "_id" };
              String[] arrayOfString2 = { str3 };
              Cursor localCursor = this.context.getContentResolver().query(localUri1, arrayOfString1, "_data=?", arrayOfString2, null);
              if (localCursor.moveToFirst())
              {
                long l = localCursor.getLong(0);
                str2 = String.valueOf(l);
              }
              localCursor.close();
            }
            // Thumbnail rows are deleted only after the video row itself was deleted.
            int k = this.context.getContentResolver().delete(localUri1, "_id=?", new String[] { str2 });
            if (k > 0)
            {
              Uri localUri2 = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
              if (this.context.getContentResolver().delete(localUri2, "video_id=?", new String[] { str2 }) > 0)
                localJSONObject4.put("result", 0);
              else
                localJSONObject4.put("result", 3);
            }
            else
            {
              localJSONObject4.put("result", 2);
            }
            // Only entries that reached the delete branch and had a path are collected for the
            // broadcast, whatever their result code.
            if (str3 != null)
              localArrayList.add(str3);
          }
          else
          {
            localJSONObject4.put("result", 1);
          }
          localJSONArray2.put(localJSONObject4);
        }
        JSONObject localJSONObject1 = ResponseBuilder.successWithData(localJSONArray2);
        String str4 = "deleteVideo resultJson = " + localJSONObject1.toString() + " cmd = " + (int) localCMsgPackage.getMsgHeadCmd();
        AppLog.Logger.debug("CVideoManager", str4);
        localCMsgPackage.setJsonData(localJSONObject1);
        int m = localArrayList.size();
        // The broadcast goes out only when at least one path was collected. All collected paths
        // are sent in one intent.
        if ((m > 0) && (this.context != null))
        {
          String[] arrayOfString3 = new String[localArrayList.size()];
          localArrayList.toArray(arrayOfString3);
          Intent localIntent = new Intent("com.drarivik.sjk.delvideo");
          localIntent.putExtra("media_paths", arrayOfString3);
          this.context.sendBroadcast(localIntent);
          String str8 = "notifyApkDelvideoFile() intent = " + localIntent.toString();
          AppLog.Logger.debug("CVideoManager", str8);
        }
        else
        {
          AppLog.Logger.debug("CVideoManager", "notifyDelVideoFile() null return");
        }
      }
      catch (JSONException localJSONException)
      {
        AppLog.Logger.error("CVideoManager", localJSONException);
      }
      catch (Exception localException)
      {
        AppLog.Logger.error("CVideoManager", localException);
      }
    }
    return localCMsgPackage;
  }

  /**
   * Builds a map from video_id to thumbnail file path over every external thumbnail row. Rows with
   * a null path are skipped, and for a repeated video_id the later row replaces the earlier one.
   * It returns null when context is null, when there are no rows, or when the query throws before
   * the map is created. An exception part way through the rows returns the partial map.
   */
  private HashMap<Long, String> queryThumbnailPaths()
  {
    HashMap<Long, String> localHashMap = null;
    if (this.context == null)
      return localHashMap;
    Cursor localCursor = null;
    try
    {
      Uri localUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
      String[] arrayOfString = { "video_id", "_data" };
      ContentResolver localContentResolver = this.context.getContentResolver();
      localCursor = localContentResolver.query(localUri, arrayOfString, null, null, null);
      if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst()))
      {
        int j = localCursor.getCount();
        localHashMap = new HashMap<Long, String>(j);
        do
        {
          long l = localCursor.getLong(0);
          String str = localCursor.getString(1);
          if (str != null)
            localHashMap.put(Long.valueOf(l), str);
        }
        while (localCursor.moveToNext());
      }
    }
    catch (Exception localException3)
    {
      AppLog.Logger.error("CVideoManager", localException3);
    }
    finally
    {
      if (localCursor != null)
        try
        {
          localCursor.close();
        }
        catch (Exception localException5)
        {
          // closing failures are ignored
        }
    }
    return localHashMap;
  }

  /**
   * Dispatches on the paramshort argument, not on the command stored in the package. A null
   * request or a code without a case returns null. The session is not used. This override declares
   * no checked exceptions, because each handler catches and logs its own.
   */
  @Override
  public final CMsgPackage getReply2(short paramshort, IoSession paramIoSession, CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localObject1 = null;
    if (paramCMsgPackage != null)
    {
      String str1 = "getReply() cmd = " + (int) paramshort;
      AppLog.Logger.debug("CVideoManager", str1);
      switch (paramshort)
      {
      case CMsgPackage.CMD_VIDEO_GET_LIST:
        localObject1 = getAllVideoList2(paramCMsgPackage);
        break;
      case CMsgPackage.CMD_VIDEO_GET_THUMNNAIL:
        localObject1 = getVideoThumbnail2(paramCMsgPackage);
        break;
      case CMsgPackage.CMD_VIDEO_ADD:
        localObject1 = addOneVideo2(paramCMsgPackage);
        break;
      case CMsgPackage.CMD_VIDEO_DELETE:
        AppLog.Logger.debug("CVideoManager", "getReply() CMsgPackage.CMD_VIDEO_DELETE");
        localObject1 = deleteOneVideo2(paramCMsgPackage);
        break;
      default:
        break;
      }
    }
    return localObject1;
  }

  /**
   * Does nothing if either argument is null. Handlers are registered before the storage lookup, so
   * an exception there leaves the handlers registered while storageDirs or defaultPath may be
   * unset or only partly converted. That exception is only logged.
   */
  public final void init(Context paramContext, CMsgHandler paramCMsgHandler)
  {
    if ((paramContext == null) || (paramCMsgHandler == null))
      return;
    this.context = paramContext;
    short[] arrayOfShort = this.cmdCodes;
    int i = arrayOfShort.length;
    for (int j = 0; j < i; j++)
      paramCMsgHandler.registerCmdCallback(arrayOfShort[j], this);
    try
    {
      this.storageDirs = StorageUtil.getStoragePaths(this.context);
      int k = this.storageDirs.length;
      for (int m = 0; m < k; m++)
        this.storageDirs[m] = StoragePathUtils.toSdcard0Path(this.storageDirs[m]);
      // The default folder is the external storage root plus "/video/". It is converted to sdcard0
      // form before its directory is created, if missing.
      this.defaultPath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/video/");
      this.defaultPath = StoragePathUtils.toSdcard0Path(this.defaultPath);
      File localFile = new File(this.defaultPath);
      if (!localFile.exists())
        localFile.mkdirs();
    }
    catch (Exception localException)
    {
      AppLog.Logger.error("CVideoManager", localException);
    }
  }

  /**
   * Stops the thumbnail factory and releases the scanner manager, both fetched through getInstance
   * with the stored context.
   */
  public final void release()
  {
    VideoThumbnailFactory.getInstance(this.context).Stop();
    VideoScannerManager.getInstance(this.context).release();
  }
}
