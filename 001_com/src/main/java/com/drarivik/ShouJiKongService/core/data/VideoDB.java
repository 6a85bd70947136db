/*
 * Reads video rows from the Android MediaStore through MediaUtil.query2 or a ContentResolver and
 * turns them into VideoInfo, BucketInfo and BaseQueue objects for the rest of the service. Each
 * query method opens a cursor, looks up column indexes once, copies each row into a bean and
 * closes the cursor in a finally block. Every row's thumbnail path is looked up through
 * ImageManager2. Some instance methods also collect rows without a thumbnail and hand them to the
 * shared ThumbnailFactory worker after the cursor is closed. Timestamps go through
 * getValidTimestamp so that zero, missing or millisecond values become seconds.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Video;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.BucketInfo;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.core.media.ThumbnailFactory;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.StorageUtils;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 视频数据库操作类
 */
public final class VideoDB {
	/**
	 * Lazily created by getInstance. The instance matters because only instance methods can queue
	 * thumbnail creation through the thumbCreator field.
	 */
	private static VideoDB instance = null;
	public static final Uri externalContentUri = Video.Media.EXTERNAL_CONTENT_URI;
	public static final Uri internalContentUri = Video.Media.INTERNAL_CONTENT_URI;
	private static final Uri thumbnailsContentUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
	/**
	 * The one thumbnail worker shared by all instance calls. It is only read and replaced inside
	 * the synchronized createThumbnails, so at most one live worker is kept per instance.
	 */
	private ThumbnailFactory thumbCreator = null;
	public static enum AlbumListType {
		Type_by_ALL,  Type_by_DATA, Type_by_ID;
	}

	private VideoDB() {

	}
	/**
	 * The "count(*) as count" alias is what lets getColumnIndex("count") find the per-bucket
	 * total. DATA supplies one file path per group, and the folder and camera flag are derived
	 * from that path.
	 */
	private static final String albumProjection[] = {
		"count(*) as count ",
		Video.Media.BUCKET_ID,
		Video.Media.BUCKET_DISPLAY_NAME,
		Video.Media.DATA,
	};
	/**
	 * Synchronized so that two threads calling at once cannot each create an instance, which would
	 * give each its own thumbnail worker.
	 */
	public synchronized static VideoDB getInstance(){
		if(instance == null)
			instance = new VideoDB();
		return instance;
	}
	
	/**
	 * Counts every external video row by querying with no projection and an empty selection.
	 * Returns 0 when the cursor is null or when any exception occurs, so a failure looks the same
	 * as an empty library.
	 */
	public static int getVideoCount(Context context) {
		int res = 0;
		Cursor cursor = null;
		try {
			// The projection is null, which asks for all columns. Only getCount() is used
			// afterwards.
			cursor = MediaUtil.query2(context, externalContentUri, null, "", null, null);
			if (cursor != null) {
				res = cursor.getCount();
			}
		}
		catch (Exception ex) {
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return res;
	}
	/**
	 * Returns null when the context is null, when the cursor is null, or when there are no
	 * buckets. A list is only allocated once at least one row exists, so callers must handle null
	 * rather than an empty list.
	 */
	public static ArrayList<BucketInfo> getAllVideoAlbumList(Context context) {
		ArrayList<BucketInfo> albumList = null;
		if(context == null)
			return albumList;
		 Cursor c = null;
	        try {
	            // the selection closes the WHERE clause early so the query is grouped by bucket
	            c = MediaUtil.query2(context,	externalContentUri, albumProjection,
	                          "1=1) group by ("+	Video.Media.BUCKET_ID,  
	                          null, null);
	            if (c == null) return albumList;
	            // If an exception occurs after albumList is allocated, the catch keeps it. The
	            // caller then receives the buckets gathered up to that row.
	            if ( c!= null && c.getCount() > 0) {
	                int bucketIdIndex = c.getColumnIndex(Video.Media.BUCKET_ID);
	                int titleIndex = c.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
	                int thumbIndex = c.getColumnIndex(Video.Media.DATA);
	                int countIndex = c.getColumnIndex("count");
	                
	                albumList = new ArrayList<BucketInfo>();
	                // Fetched once before the loop because every bucket's camera flag is tested
	                // against the same prefix.
	                String sdcardDcimPath = PackageUtils.getDcimPath();
	                
	                while (c.moveToNext()) {
	                	BucketInfo bucketItem = new BucketInfo();
	                	
	                	bucketItem.setBucketId(c.getString(bucketIdIndex));	
	                	bucketItem.setCount(c.getInt(countIndex));
	                	bucketItem.setBucketName(c.getString(titleIndex));
	                	String thumbUrl = c.getString(thumbIndex);
	                	if (thumbUrl != null && !thumbUrl.equals("")) {
	                		// The folder is the path up to the last slash. For example,
	                		// "/sdcard/DCIM/Camera/a.mp4" gives "/sdcard/DCIM/Camera". A path with
	                		// no slash makes substring(0, -1) throw, which ends the loop at that
	                		// row.
	                		bucketItem.setDirPath(thumbUrl.substring(0,thumbUrl.lastIndexOf("/")));
	                		// A bucket counts as camera only when its sample path starts with the
	                		// DCIM path. An empty or null DATA leaves both the folder and the
	                		// camera flag unset.
	                		bucketItem.setCamera(thumbUrl.startsWith(sdcardDcimPath));
	                	}
	                	LogUtils.info("VideoDB","getAllVideoAlbumListFromDB name:"+bucketItem.getBucketName()+": count= " +bucketItem.getCount());

	                	albumList.add(bucketItem);
	                }
	            }
	        }
	        catch (Exception ex) {
	        	LogUtils.debug("VideoDB",ex.toString());
	        }
	        finally {
	            if (c != null) {
	            	c.close();
	            }
	        }
		return albumList;
	}
	
	/**
	 * Returns one page of at most 100 videos, newest first, for the caller's raw selection. The
	 * result is null only for a null context and empty when the cursor is null or has no rows.
	 * Videos lacking a cached thumbnail are still returned without a thumb path and are queued for
	 * creation once the cursor is closed.
	 */
	public  final ArrayList<VideoInfo> getVideoListByOffset(String selection, int offset,Context context) {
        ArrayList<VideoInfo> videoList = null;
		if(context == null)
			return videoList;
		Vector<VideoInfo> NoThumbVideoList = null;
		 Cursor cursor = null;
	        try {
	            videoList = new ArrayList<VideoInfo>();
	            NoThumbVideoList = null;
	            // The page is appended to the sort order. With offset 200 the clause becomes
	            // "date_modified DESC limit 200,100", which skips 200 rows and returns rows 201 to
	            // 300.
	            cursor = MediaUtil.query2(context, externalContentUri,null ,selection,null,"date_modified DESC limit "+offset+",100");
	            if (cursor == null) {
	            	return videoList;
	            }
	            if ( cursor!= null && cursor.getCount() > 0) {
	            	// Allocated only when rows exist, so the finally block's null check skips
	            	// thumbnail work for empty results.
	            	NoThumbVideoList = new Vector<VideoInfo>();
	                int videoIdIndex = cursor.getColumnIndex(BaseColumns._ID);
	                int dateModifiedIndex = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
	                int dateAddedIndex = cursor.getColumnIndex(Video.Media.DATE_ADDED);
	                int dataIndex = cursor.getColumnIndex(Video.Media.DATA);
	                int displayNameIndex = cursor.getColumnIndex(Video.Media.DISPLAY_NAME);
	                int mimeTypeIndex = cursor.getColumnIndex(Video.Media.MIME_TYPE);
	                int sizeIndex = cursor.getColumnIndex(Video.Media.SIZE);
	                int titleIndex = cursor.getColumnIndex(Video.Media.TITLE);
	                int bucketNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_ID);
	                int bucketDisplayNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
	                int durationIndex = cursor.getColumnIndex(Video.Media.DURATION);
	                while (cursor.moveToNext()) {
		            	long videoId = cursor.getLong(videoIdIndex);
		            	// Read through getValidTimestamp so that a zero date_modified falls back
		            	// to date_added or the current time before it is stored.
		            	long dateModified = getValidTimestamp(cursor,dateModifiedIndex, dateAddedIndex);
		            	
		            	VideoInfo item = new VideoInfo();
		            	item.setPath(cursor.getString(dataIndex));
		            	item.setId(videoId);
		            	item.setDate_modified(dateModified);
		            	item.setBucket_id(cursor.getString(bucketNameIndex));
		            	item.setBucket_name(cursor.getString(bucketDisplayNameIndex));
		            	item.setDisplay_name(cursor.getString(displayNameIndex));
		            	item.setSize(cursor.getLong(sizeIndex));
		            	item.setDuration(cursor.getLong(durationIndex));
		            	// set thumb Path 
		            	String thumbPath = null;
		            	// A null result is taken to mean no thumbnail exists yet. The item goes to
		            	// the creation list but is still added to the returned page.
		            	thumbPath = ImageManager2.getThumbnailPath(videoId);
		            	if (thumbPath != null) {
		            		item.setThumb_path(thumbPath);
		            	}
		            	else {
		            		NoThumbVideoList.add(item);
		            		LogUtils.info("VideoDB","NoThumbVideoList add info id =....."+item.getId());
		            	}
		            	videoList.add(item);
	                }
	            }
	        }
	        catch (Exception ex) {
	        	LogUtils.debug("VideoDB",ex.toString());
	        }
	        finally {
	            if (cursor != null) {
	            	cursor.close();
	            }
	            // Runs in finally after the cursor is closed, so thumbnails are queued even when
	            // the loop stopped early on an exception. Only the rows read before the failure
	            // are queued.
	            if (NoThumbVideoList != null && NoThumbVideoList.size() > 0) {
	            	createThumbnails(NoThumbVideoList,context);
	            }
	        }
		return videoList;		
	}
	// Falls back to date_added and then to the current time; values that look like milliseconds are converted to seconds.
	private static long getValidTimestamp(Cursor cursor,int dateModifiedIndex,int dateAddedIndex) {
		// For example, 0 in date_modified with 1,500,000,000 in date_added yields 1,500,000,000.
		long dateModified = cursor.getLong(dateModifiedIndex);
    	if (dateModified <= 0) {
    		dateModified = cursor.getLong(dateAddedIndex);
    	}
    	if (dateModified <= 0 ) {
        		// With both columns at 0 or below, the current time in seconds is used. The value
        		// therefore never stays at zero or below.
        		dateModified = System.currentTimeMillis()/1000;
        }
        // The window runs from one tenth to ten times the current millisecond clock. For example,
        // with the clock at 2,000,000,000,000 ms, a stored 2,000,000,000,000 lies between
        // 200,000,000,000 and 20,000,000,000,000 and becomes 2,000,000,000. A seconds value such
        // as 2,000,000,000 is far below the window and is left unchanged.
        if(System.currentTimeMillis()/10 < dateModified && dateModified < System.currentTimeMillis()*10){
        	dateModified = dateModified/1000;
        }
        return dateModified;
	}
	/**
	 * Same contract as getVideoListByOffset, but with bound selection arguments, no paging, no
	 * sort order, and MIME type and title filled instead of duration. Createthumb only controls
	 * whether thumbless rows are queued. They are logged and returned either way.
	 */
	public  final ArrayList<VideoInfo> getVideoListBySelection(String[] selectionArgs,String selection, boolean Createthumb, Context context) {
        ArrayList<VideoInfo> videoList = null;
		if(context == null)
			return videoList;
		Vector<VideoInfo> NoThumbVideoList = null;
		 Cursor cursor = null;
	        try {
	            videoList = new ArrayList<VideoInfo>();
	            // Passing selectionArgs lets callers use "?" placeholders rather than
	            // concatenating values into the selection.
	            cursor = MediaUtil.query2(context, externalContentUri,null,selection,selectionArgs,null);
	            if (cursor == null) {
	            	return videoList;
	            }
	            if ( cursor!= null && cursor.getCount() > 0) {
	            	NoThumbVideoList = new Vector<VideoInfo>();
	                int videoIdIndex = cursor.getColumnIndex(BaseColumns._ID);
	                int sizeIndex = cursor.getColumnIndex(Video.Media.SIZE);
	                int dataIndex = cursor.getColumnIndex(Video.Media.DATA);
	                int titleIndex = cursor.getColumnIndex(Video.Media.TITLE);
	                int mimeType = cursor.getColumnIndex(Video.Media.MIME_TYPE);
	                int displayNameIndex = cursor.getColumnIndex(Video.Media.DISPLAY_NAME);
	                int bucketNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_ID);
	                int bucketDisplayNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
	                int dateModifiedIndex = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
	                int dateAddedIndex = cursor.getColumnIndex(Video.Media.DATE_ADDED);

	                while (cursor.moveToNext()) {
		            	
		            	VideoInfo item = new VideoInfo();
		            	
		            	item.setBucket_id(cursor.getString(bucketNameIndex));
		            	item.setBucket_name(cursor.getString(bucketDisplayNameIndex));
		            	item.setId(cursor.getLong(videoIdIndex));
		            	item.setSize(cursor.getLong(sizeIndex));
		            	item.setDate_modified(getValidTimestamp(cursor, dateModifiedIndex, dateAddedIndex));
		            	item.setDisplay_name(cursor.getString(displayNameIndex));
		            	item.setMime_type(cursor.getString(mimeType));
		            	item.setTitle(cursor.getString(titleIndex));
		            	item.setPath(cursor.getString(dataIndex));
		            	// set thumb Path
		            	String thumbPath = null;
		            	thumbPath = ImageManager2.getThumbnailPath(item.getId());
		            	if (thumbPath != null) {
		            		item.setThumb_path(thumbPath);
		            	}
		            	else {
		            		// With Createthumb false, the creation list stays empty, so the
		            		// finally block schedules nothing.
		            		if (Createthumb) {
		            			NoThumbVideoList.add(item);
		            		}
		            		LogUtils.info("VideoDB","NoThumbVideoList add info id =....."+item.getId());
		            	}
			            videoList.add(item);
	                }
	            }
	        }
	        catch (Exception ex) {
	        	LogUtils.debug("VideoDB",ex.toString());
	        }
	        finally {
	            if (cursor != null) {
	            	cursor.close();
	            }
	            // As in the paged query, queuing happens after the cursor closes and also covers
	            // rows read before an exception.
	            if (NoThumbVideoList != null && NoThumbVideoList.size() > 0) {
	            	createThumbnails(NoThumbVideoList,context);
	            }
	        }
		return videoList;		
	}
	
	/**
	 * Builds a lightweight list holding only id, bucket id, path, normalized date and an existing
	 * thumb path. It never queues thumbnail creation, which is why it can be static. Returns null
	 * for a null context and an empty list when the cursor is null or empty.
	 */
	public static ArrayList<BaseQueue> getVideoBaseQueueList(String[] selectionArgs,String selection, Context context) {
		ArrayList<BaseQueue> videoList = null;
		if(context == null)
			return videoList;
		 Cursor cursor = null;
	        try {
	            videoList = new ArrayList<BaseQueue>();
	            cursor = MediaUtil.query2(context, externalContentUri,null,selection,selectionArgs,null);
	            if (cursor == null) {
	            	return videoList;
	            }
	            if ( cursor!= null && cursor.getCount() > 0) {
	                int videoIdIndex = cursor.getColumnIndex(BaseColumns._ID);
	                int dataIndex = cursor.getColumnIndex(Video.Media.DATA);
	                int dateModifiedIndex = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
	                int dateAddedIndex = cursor.getColumnIndex(Video.Media.DATE_ADDED);
	                int bucketNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_ID);

	                while (cursor.moveToNext()) {
		            	// VideoInfo objects are stored in the BaseQueue list, so callers that need
		            	// video fields must cast the elements back.
		            	VideoInfo item = new VideoInfo();
		            	
		            	item.setId(cursor.getLong(videoIdIndex));
		            	item.setBucket_id(cursor.getString(bucketNameIndex));
		            	item.setPath(cursor.getString(dataIndex));
		            	item.setDate_modified(getValidTimestamp(cursor, dateModifiedIndex, dateAddedIndex));
		            	// set thumb Path 
		            	String thumbPath = null;
		            	// A missing thumbnail just leaves thumb_path unset. Nothing is created
		            	// here.
		            	thumbPath = ImageManager2.getThumbnailPath(item.getId());
		            	if (thumbPath != null) {
		            		item.setThumb_path(thumbPath);
		            	}
			            videoList.add(item);
	                }
	            }
	        }
	        catch (Exception ex) {
	        	LogUtils.debug("VideoDB",ex.toString());
	        }
	        finally {
	            if (cursor != null) {
	            	cursor.close();
	            }
	        }
		return videoList;
	}
	/**
	 * Looks up a single external video by _ID, bound as a selection argument. Returns null when
	 * the context or cursor is null, when no row matches, or when the failure occurs before the
	 * row is read. This static path only reads an existing thumbnail path and never starts
	 * creation.
	 */
	public static VideoInfo getVideoInfoById(long id, Context context) {
		Vector<VideoInfo> NoThumbVideoList = null;
		VideoInfo item = null;
		if(context == null)
			return item;
		 Cursor cursor = null;
	        try {
	        	String where = BaseColumns._ID + "=?";
	        	String selectionArgs[] = {Long.toString(id)};
	            cursor = MediaUtil.query2(context, externalContentUri,null,where,selectionArgs,null);
	            if (cursor == null) {
	            	return null;
	            }
	            if ( cursor!= null && cursor.getCount() > 0) {
	            	NoThumbVideoList = new Vector<VideoInfo>();
	                int videoIdIndex = cursor.getColumnIndex(BaseColumns._ID);
	                int sizeIndex = cursor.getColumnIndex(Video.Media.SIZE);
	                int dataIndex = cursor.getColumnIndex(Video.Media.DATA);
	                int titleIndex = cursor.getColumnIndex(Video.Media.TITLE);
	                int mimeType = cursor.getColumnIndex(Video.Media.MIME_TYPE);
	                int displayNameIndex = cursor.getColumnIndex(Video.Media.DISPLAY_NAME);
	                int bucketNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_ID);
	                int bucketDisplayNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
	                int dateModifiedIndex = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
	                int dateAddedIndex = cursor.getColumnIndex(Video.Media.DATE_ADDED);

	                // Each row replaces item, so if several rows came back, the last one would be
	                // returned.
	                while (cursor.moveToNext()) {
		            	
		            	item = new VideoInfo();
		            	
		            	item.setBucket_id(cursor.getString(bucketNameIndex));
		            	item.setBucket_name(cursor.getString(bucketDisplayNameIndex));
		            	item.setId(cursor.getLong(videoIdIndex));
		            	item.setSize(cursor.getLong(sizeIndex));
		            	item.setDate_modified(getValidTimestamp(cursor, dateModifiedIndex, dateAddedIndex));
		            	item.setDisplay_name(cursor.getString(displayNameIndex));
		            	item.setMime_type(cursor.getString(mimeType));
		            	item.setTitle(cursor.getString(titleIndex));
		            	item.setPath(cursor.getString(dataIndex));
		            	// set thumb Path
		            	String thumbPath = null;
		            	thumbPath = ImageManager2.getThumbnailPath(item.getId());
		            	if (thumbPath != null) {
		            		item.setThumb_path(thumbPath);
		            	}
	                }
	            }
	        }
	        catch (Exception ex) {
	        	LogUtils.debug("VideoDB",ex.toString());
	        }
	        finally {
	            if (cursor != null) {
	            	cursor.close();
	            }

	        }
		return item;
	}
	
	/**
	 * Like getVideoInfoById, but against a caller-chosen URI such as externalContentUri or
	 * internalContentUri. Because it is an instance method, it also queues a missing thumbnail for
	 * creation.
	 */
	public  final VideoInfo getVideoInfoByIdFromUri(long id, Uri uri, Context context) {
		Vector<VideoInfo> NoThumbVideoList = null;
		VideoInfo item = null;
		if(context == null)
			return item;
		 Cursor cursor = null;
	        try {
	        	String selection = BaseColumns._ID + "=?";
	        	String selectionArgs[] = {Long.toString(id)};
	        	
	            cursor = MediaUtil.query2(context, uri, null, selection, selectionArgs, null);
	            if (cursor == null) {
	            	return null;
	            }
	            if ( cursor!= null && cursor.getCount() > 0) {
	            	NoThumbVideoList = new Vector<VideoInfo>();
	                int videoIdIndex = cursor.getColumnIndex(BaseColumns._ID);
	                int sizeIndex = cursor.getColumnIndex(Video.Media.SIZE);
	                int dataIndex = cursor.getColumnIndex(Video.Media.DATA);
	                int titleIndex = cursor.getColumnIndex(Video.Media.TITLE);
	                int mimeType = cursor.getColumnIndex(Video.Media.MIME_TYPE);
	                int displayNameIndex = cursor.getColumnIndex(Video.Media.DISPLAY_NAME);
	                int bucketNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_ID);
	                int bucketDisplayNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
	                int dateModifiedIndex = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
	                int dateAddedIndex = cursor.getColumnIndex(Video.Media.DATE_ADDED);

	                while (cursor.moveToNext()) {
		            	
		            	item = new VideoInfo();
		            	
		            	item.setBucket_id(cursor.getString(bucketNameIndex));
		            	item.setBucket_name(cursor.getString(bucketDisplayNameIndex));
		            	item.setId(cursor.getLong(videoIdIndex));
		            	item.setSize(cursor.getLong(sizeIndex));
		            	item.setDate_modified(getValidTimestamp(cursor, dateModifiedIndex, dateAddedIndex));
		            	item.setDisplay_name(cursor.getString(displayNameIndex));
		            	item.setMime_type(cursor.getString(mimeType));
		            	item.setTitle(cursor.getString(titleIndex));
		            	item.setPath(cursor.getString(dataIndex));
		            	// set thumb Path
		            	String thumbPath = null;
		            	thumbPath = ImageManager2.getThumbnailPath(item.getId());
		            	if (thumbPath != null) {
		            		item.setThumb_path(thumbPath);
		            	}else{
		            		NoThumbVideoList.add(item);
		            	}
	                }
	            }
	        }
	        catch (Exception ex) {
	        	LogUtils.debug("VideoDB",ex.toString());
	        }
	        finally {
	            if (cursor != null) {
	            	cursor.close();
	            }
	            // Runs after the cursor is closed, so a missing thumbnail is queued only after the
	            // row has been read.
	            if (NoThumbVideoList != null && NoThumbVideoList.size() > 0) {
	            	LogUtils.info("VideoDB","isifnothumbwillcreate getVideoInfoByIDList NoThumbVideoList.....");
	            	createThumbnails(NoThumbVideoList,context);
	            }
	        }
		return item;
	}
	
	// Queues the videos for thumbnail creation, starting a new worker if the previous one has stopped.
	private synchronized void createThumbnails(Vector<VideoInfo> videoList,Context context) {
		// A worker is reused while it is still running. Once isAlive reports false, a fresh one is
		// built, and items are never inserted into a stopped worker.
		if (thumbCreator == null || (thumbCreator != null && thumbCreator.isAlive() == false)) {
			thumbCreator = new ThumbnailFactory(context);	
		}
		// Every item is inserted before ensureStarted, so a newly built worker begins with the
		// whole batch already queued.
		for (int current = 0; current < videoList.size(); current++) {
			VideoInfo info = videoList.get(current);
			thumbCreator.insert(info);
		}
		thumbCreator.ensureStarted();
	}
	
	/**
	 * Fills the caller's item in place from a single content URI and returns that same object, or
	 * null when any argument is null. The first query must return exactly one row to copy video
	 * fields. Otherwise the item keeps its old values, and the thumbnail lookup still uses
	 * whatever id it already had.
	 */
	public static VideoInfo fillVideoInfo(Context context, VideoInfo item, Uri videoUri) {
		if (videoUri == null || context == null || item == null) 
			return null;
		
		Cursor cursor = null;
		try {
			
			// get video info
			String[] VIDEO_PROJECTION = new String[] {
					BaseColumns._ID,
					Video.Media.DATA,
					Video.Media.DISPLAY_NAME,
					Video.Media.SIZE,
					Video.Media.MIME_TYPE,
					Video.Media.DATE_ADDED,
					Video.Media.DATE_MODIFIED,
					Video.Media.DURATION,
					Video.Media.RESOLUTION
				};
			
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(videoUri, VIDEO_PROJECTION, null, null /*selectionArgs*/, null);
			// Zero rows or more than one row leave every video field untouched, rather than
			// picking one of several matches.
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				String path = cursor.getString(1);
				String displayName = cursor.getString(2);
				long size = cursor.getLong(3);
				String mime = cursor.getString(4);
				long date_added = cursor.getLong(5);
				long date_modified = cursor.getLong(6);
				long duration = cursor.getLong(7);
				String resolution = cursor.getString(8);
				
				item.setId(id);
				item.setPath(path);
				
				// 当数据库不能解析的时候，再获取一次文件名
				if(displayName == null && path != null){
					displayName = StorageUtils.getFileName(path);
				}
				item.setDisplay_name((displayName != null) ? displayName : "unknow");
				item.setSize(size);
		    	item.setMime_type(mime);
		    	item.setDate_added(date_added);
		    	// Stored as read, without getValidTimestamp, so a zero or millisecond value is
		    	// kept unchanged here.
		    	item.setDate_modified(date_modified);
		    	item.setDuration(duration);
		    	item.setResolution(resolution);
			}
			
			// get thumb info
			if (item != null) {
				if (cursor != null) {
					// Closed and cleared before the second query so the first cursor is not leaked
					// when the variable is reused.
					cursor.close();
				}
				cursor = null;
				
				String thumbSelection = Video.Thumbnails.VIDEO_ID + "=?";
				String[] thumbSelectionArgs = new String[] {
			        	String.valueOf(item.getId())
			        };
			    Uri thumbQueryUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
			    
				String[] THUMB_PROJECTION =  new String[] {
						BaseColumns._ID,
						Video.Thumbnails.VIDEO_ID,
						Video.Thumbnails.DATA,
						Video.Thumbnails.WIDTH,
						Video.Thumbnails.HEIGHT
				};
				// Queries the external thumbnail table for this video id. Positions 0, 2, 3 and 4
				// of THUMB_PROJECTION are read below, and position 1 is not read.
				cursor = contentResolver.query(
		        		thumbQueryUri, THUMB_PROJECTION, 
		        		thumbSelection, 
		        		thumbSelectionArgs, 
		        		null);
				if (cursor != null) {
					// Only the first matching thumbnail row is used. Without a match, the
					// thumbnail fields keep their previous values.
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						long idThumb = cursor.getLong(0);
						String thumbPath = cursor.getString(2);
						int width = cursor.getInt(3);
						int height = cursor.getInt(4);
						
						item.setThumbnailId(idThumb);
						item.setThumb_path(thumbPath);
						item.setThumbnailWidth(width);
						item.setThumbnailHeight(height);
					}
				}
			}
		}
		catch (Exception e) {
			// An exception here still returns the item, possibly only partly filled, rather than
			// null.
			LogUtils.logException("VideoDB", e);
		}
		finally {
			if (cursor != null) {
				// Closing is wrapped in its own try so that an error while closing cannot replace
				// the method's return value.
				try {
					cursor.close();
				}
				catch (Exception e) {
				}
			}
		}
		return item;
	}

}
