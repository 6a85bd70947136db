/*
 * Reads video rows from the Android MediaStore content provider and turns them into VideoInfo
 * beans, or into AlbumInfo groups with one per bucket. Each query maps columns to bean fields,
 * runs the modification time through readDateModified, and sets a thumbnail path when a lookup
 * finds one. The instance methods, reached through the synchronized singleton, also collect rows
 * that have no thumbnail and pass them to one shared ThumbnailFactory2 worker after the cursor is
 * closed. Cursors are closed in finally blocks, and exceptions are logged or swallowed, so callers
 * get whatever was built before the failure.
 */
package com.drarivik.export_jar.datamanager.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.datamanager.VideoDBManager;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.media.BitmapDecoder;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.ThumbnailFactory2;
import com.drarivik.export_jar.media.bean.AlbumInfo;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;

import java.util.ArrayList;
import java.util.Vector;

public final class VideoDB{
	public static final Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; 
	public static final Uri internalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
	private static final Uri thumbnailsUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    /**
     * The count(*) column is aliased "count", and getAlbumList reads it back by that name. The
     * trailing index comments give each column's position in the projection.
     */
    private static final String[] albumProjection = new String[] {
			"count(*) as count ", //0
			Video.Media.BUCKET_ID,//1
			Video.Media.BUCKET_DISPLAY_NAME,//2
			Video.Media.DATA//3
	};
    
	/**
	 * A worker shared by every instance call that finds videos without thumbnails. It is read and
	 * replaced only inside the synchronized createThumbnails.
	 */
	private ThumbnailFactory2 thumbQueue = null;
    
    /**
     * Returns the number of rows in the external video collection. It returns 0 when the query
     * yields no cursor or throws. The return inside try still runs the finally block, which closes
     * the cursor.
     */
    public static int getVideoCount(Context context)
    {
    	int ret;
    	Cursor cursor = null;
    	try
    	{   
    		cursor = MediaUtil.safeQuery(context, externalUri, null, "", null, null);
    		if(cursor != null)
    		{
    			ret = cursor.getCount();
				return ret;
			}
    		else
    		{
    			return 0;
    		}
    	}
    	catch(Exception ex)
    	{	
    		
    	}
    	finally
    	{			
    		if(cursor != null)
    		{
    			cursor.close();
    		}
    	}
    	
    	return 0;
    }
    
    /**
     * Picks the first positive value among the column at index, the column at index2 and the
     * current time in seconds. A value that lies between now/10 and now*10, with now in
     * milliseconds, is taken to be milliseconds and divided by 1000. For example, if now is
     * 1,000,000,000,000 ms, a stored 1,000,000,000 is below 100,000,000,000 and stays as seconds.
     * A stored 1,000,000,000,000 falls inside the range and becomes 1,000,000,000.
     */
    private static long readDateModified(Cursor cursor, int index, int index2) {
        long modifiedTime = cursor.getLong(index);
        if (modifiedTime <= 0) {
            modifiedTime = cursor.getLong(index2);
        }
        if (modifiedTime <= 0) {
            modifiedTime = System.currentTimeMillis() / 1000L;
        }

        if (System.currentTimeMillis() / 10 < modifiedTime
                && modifiedTime < (System.currentTimeMillis() * 10)) {
            modifiedTime = modifiedTime / 1000L;
        }

        return modifiedTime;
    }

    /**
     * 单例模式，获取VideoDB实例
     */
	public static synchronized VideoDB getInstance()
    {
        if(instance == null)
        {
        	instance = new VideoDB();
        }        
        return instance;
    }
	
	private static VideoDB instance = null;
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private VideoDB()
	{
		
	}
	
	/**
     * 通过视频ID获取视频信息
     * 
     * @param id 视频ID
     */
	public static VideoInfo getVideoInfo(long id,Context context)
    {
		Cursor cursor = null;
        String where = null;
        String selectionArgs[] = null;
        Vector<VideoInfo> NoThumbVideoList = null;

		if (context == null) {
			return null;
		}

		VideoInfo ret = null;
    	try
    	{   
    		where = "_id=?";
            selectionArgs = new String[] {
                Long.toString(id)
            };
    		cursor = MediaUtil.safeQuery(context, externalUri, null, where, selectionArgs, null);
    		if (cursor == null)
    		{
    			return null;
    		}    		
    		
    		if (cursor != null && cursor.getCount() > 0)
    		{
    			int idIndex = cursor.getColumnIndex(Media._ID);
    			int SizeIndex = cursor.getColumnIndex(Media.SIZE);
    			int DataIndex = cursor.getColumnIndex(Media.DATA);
    			int Title = cursor.getColumnIndex(Media.TITLE);
    			int Type = cursor.getColumnIndex(Media.MIME_TYPE);
    			int Name = cursor.getColumnIndex(Media.DISPLAY_NAME);
    			int BucketID = cursor.getColumnIndex(Media.BUCKET_ID);
    			int BucketName = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
    			int DateModifiedIndex = cursor.getColumnIndex(Media.DATE_MODIFIED);
    			int DateAddedIndex = cursor.getColumnIndex(Media.DATE_ADDED);
    			
    			NoThumbVideoList = new Vector<VideoInfo>();
    			
    			// Each row replaces ret, so if several rows match, the last one is returned.
    			while (cursor.moveToNext())
    			{
    				ret = new VideoInfo();
    				ret.setBucket_id(cursor.getString(BucketID));
    				ret.setBucket_name(cursor.getString(BucketName));
    				ret.setId(cursor.getLong(idIndex));
    				ret.setSize(cursor.getLong(SizeIndex));
    				ret.setDate_modified(readDateModified(cursor,
    						DateModifiedIndex, DateAddedIndex));
    				ret.setDisplay_name(cursor.getString(Name));
    				ret.setMime_type(cursor.getString(Type));
    				ret.setTitle(cursor.getString(Title));
    				ret.setPath(cursor.getString(DataIndex));
    				
        	        String thumbPath = BitmapDecoder.getThumbnailPath(ret.getId());
                    if (thumbPath != null) {
                        ret.setThumb_path(thumbPath);
                    }
                    
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		AppLog.Logger.error("VideoDB", ex.toString());
    	}
    	finally
    	{
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    	}
    	return ret;
    }
	
		/**
		 * Fills the caller's info in two queries and returns that same object, or null only when
		 * an argument is null. The first query reads the video row at uri with a fixed projection.
		 * The second reads the first thumbnail row whose VIDEO_ID equals info's id. If the first
		 * query does not give exactly one row, info keeps its earlier id, and the thumbnail lookup
		 * uses that id.
		 */
		public static VideoInfo fillVideoInfo(Context context, VideoInfo info,
				Uri uri) {
			ContentResolver cr = null;
			Cursor cursor = null;

			if (uri == null || context == null || info == null) {
				return null;
			}
			cr = context.getContentResolver();

			try {
				String[] proj = new String[] { Video.VideoColumns._ID,
						Video.VideoColumns.DATA, // 视频文件路径
						Video.VideoColumns.DISPLAY_NAME, // 视频名称
						Video.VideoColumns.SIZE,
						Video.VideoColumns.MIME_TYPE, Video.VideoColumns.DATE_ADDED,
						Video.VideoColumns.DATE_MODIFIED,
						Video.VideoColumns.DURATION,
						Video.VideoColumns.RESOLUTION };
				cursor = cr.query(uri, proj, null, null, null);

				// Zero or several rows leave every video field of info unchanged.
				if (cursor != null && (cursor.getCount() == 1)) {
					if (cursor.moveToFirst()) {
						// The positions 0 to 8 follow the order of proj above, so the two must
						// change together.
						long id 			= cursor.getLong(0);
						String path 		= cursor.getString(1);
						String displayName 	= cursor.getString(2);
						long size 			= cursor.getLong(3);
						String mime_type 	= cursor.getString(4);
						long date_added 	= cursor.getLong(5);
						long date_modified 	= cursor.getLong(6);
						long duration 		= cursor.getLong(7);
						String resolution 	= cursor.getString(8);
	
						info.setId(id);
						info.setPath(path);
						
						if(displayName == null && path != null)
						{
							// The name falls back to the text after the last '/', when any follows
							// it. "/a/b.mp4" gives "b.mp4", while "/a/" falls through to "unknow".
							int index = path.lastIndexOf('/') + 1;
							if(index > 0 && index < path.length())
							{
								displayName = path.substring(index);
							}
						}
						if(displayName == null)
						{
							displayName = "unknow";
						}
						
						info.setDisplay_name(displayName);
						info.setSize(size);
						info.setMime_type(mime_type);
						info.setDate_added(date_added);
						info.setDate_modified(date_modified);
						info.setDuration(duration);
						info.setResolution(resolution);
					}
				}
				
				//获取缩略图相关信息。
				if (info != null) {
					// Closes the first cursor before the variable is reused. Setting it to null
					// stops the finally block from closing it a second time if the thumbnail query
					// throws.
					if (cursor != null) {
						cursor.close();
					}
					cursor = null;
					String selection = Video.Thumbnails.VIDEO_ID + "=?";
					String[] selectionArgs = { String.valueOf(info.getId()) };
	
					uri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
					proj = new String[] { Video.Thumbnails._ID, // 缩略图ID
							Video.Thumbnails.VIDEO_ID, // 所属视频ID
							Video.Thumbnails.DATA, // 缩略图路径
							Video.Thumbnails.WIDTH, Video.Thumbnails.HEIGHT // 缩略图分辨率
					};
					
					cursor = cr.query(uri, proj, selection, selectionArgs, null);
					if (cursor != null) {
						// Only the first matching thumbnail row is used. The row's width and
						// height come from positions 3 and 4 of the new projection.
						if(cursor.getCount() > 0 && (cursor.moveToFirst()))
						{
							
							long id = cursor.getLong(0); // 缩略图ID
							String path = cursor.getString(2); // 缩略图路径
							int w = cursor.getInt(3); // 缩略图宽
							int h = cursor.getInt(4); // 缩略图高
							
							info.setThumbnailId(id);
							info.setThumb_path(path);
							info.setThumbnailWidth(w);
							info.setThumbnailHeight(h);
						}
					}
				}
	
			} catch (Exception ex) {
				AppLog.Logger.printException("VideoDB", ex);
			} finally {
				// The close is wrapped in its own try so that a failure while closing cannot
				// escape the finally block.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e2) {
					}
				}
			}
			
			return info;
		}
		
		/**
		 * 条件查询
		 * 
		 * @param where
		 */
		public static ArrayList<BaseQueue> getVideoList(String[] selectionArgs, String where, Context context) {

			if (context == null) {
				return null;
			}

			Cursor cursor = null;
			ArrayList<BaseQueue> ret = new ArrayList<BaseQueue>();
			try {
				cursor = MediaUtil.safeQuery(context, externalUri, null,
						where, selectionArgs, null);

				if (cursor == null) {
					return ret;
				}

				if (cursor != null && cursor.getCount() > 0) {
					int idIndex = cursor.getColumnIndex(Media._ID);
					int DataIndex = cursor.getColumnIndex(Media.DATA);
					int DateModifiedIndex = cursor
							.getColumnIndex(Media.DATE_MODIFIED);
					int DateAddedIndex=cursor.getColumnIndex(Media.DATE_ADDED);
					int BuckIDIndex = cursor.getColumnIndex(Media.BUCKET_ID);

					while (cursor.moveToNext()) {
						VideoInfo item = new VideoInfo();
						item.setId(cursor.getLong(idIndex));
						item.setBucket_id(cursor.getString(BuckIDIndex));
						item.setPath(cursor.getString(DataIndex));
						item.setDate_modified(readDateModified(cursor,
								DateModifiedIndex, DateAddedIndex));

						String thumbPath = BitmapDecoder.getThumbnailPath(item.getId());
						if (thumbPath != null) {
							item.setThumb_path(thumbPath);
						}
						ret.add(item);
					}
				}
			} catch (Exception ex) {
				AppLog.Logger.error("VideoDB", ex.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return ret;
		}

		/**
		 * 为视频生成缩略图
		 * 
		 * @param NoThumbVideoList
		 */
		private synchronized void createThumbnails(Vector<VideoInfo> NoThumbVideoList,
				Context context) {
			if (thumbQueue == null || (thumbQueue != null && !thumbQueue.isAlive())) {
				thumbQueue = new ThumbnailFactory2(context);
			}

			for (int i = 0; i < NoThumbVideoList.size(); ++i) {
				VideoInfo info = NoThumbVideoList.get(i);
				thumbQueue.enqueue(info);
			}
			
			if (!thumbQueue.isAlive()) {
				thumbQueue.start();
			}
		}


	/**
	 * 获取所有存在视频的目录
	 * 
	 * @param context
	 */
	public static ArrayList<AlbumInfo> getAlbumList(Context context) {

		if (context == null) {
			return null;
		}
		ArrayList<AlbumInfo> result = null;

		Cursor cur = null;
		try {
			// The selection relies on the provider wrapping it in parentheses. The WHERE clause
			// then reads (1=1) group by (bucket_id), which gives one row per bucket, with count(*)
			// counting that bucket's videos.
			cur = MediaUtil.safeQuery(context, externalUri, albumProjection,
					"1=1) group by (" + Video.Media.BUCKET_ID, null, null);

			if (cur == null) {
				return null;
			}
			if (cur != null && cur.getCount() > 0) {
				int indexId = cur.getColumnIndex(Video.Media.BUCKET_ID);
				int displayName = cur
						.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
				int indexData = cur.getColumnIndex(Video.Media.DATA);
				int countIndex = cur.getColumnIndex("count");
				result = new ArrayList<AlbumInfo>();
				String cameraPath = AppHelper.getDcimPath();
				while (cur.moveToNext()) {
					AlbumInfo album = new AlbumInfo();

					album.setBucketId(cur.getString(indexId));
					album.setCount(cur.getInt(countIndex));
					album.setName(cur.getString(displayName));
					// DATA comes from one row of the group. Its directory becomes the album path;
					// for example, "/s/DCIM/Camera/a.mp4" gives "/s/DCIM/Camera". A path without
					// '/' makes substring throw, and the catch below then ends the loop, keeping
					// the albums already added.
					String path = cur.getString(indexData);
					if (path != null && !path.equals("")) {
						album.setPath(path.substring(0, path.lastIndexOf("/")));
						album.setCamera(path.startsWith(cameraPath));
					}

					AppLog.Logger.debug("VideoDB",
							"getAllVideoAlbumListFromDB name:" + album.getName()
									+ ": count= " + album.getCount());
					result.add(album);
				}
			}
		} catch (Exception ex) {
			AppLog.Logger.error("VideoDB", ex.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return result;
	}

    
    /**
     * 
     * 通过视频Uri获取视频信息
     * and add the code create thumbnail when no thumbnail.
     * @param uri 视频Uri
     */
	public final VideoInfo getVideoInfoByUri(long id, Uri uri,Context context)
    {
		Cursor cursor = null;
        String where = null;
        String selectionArgs[] = null;
        Vector<VideoInfo> NoThumbVideoList = null;

		if (context == null) {
			return null;
		}

		VideoInfo ret = null;
    	try
    	{   
    		where = "_id=?";
            selectionArgs = new String[] {
                Long.toString(id)
            };
    		cursor = MediaUtil.safeQuery(context, uri, null, where, selectionArgs, null);
    		if (cursor == null)
    		{
    			return null;
    		}    		
    		
    		if (cursor != null && cursor.getCount() > 0)
    		{
    			int idIndex = cursor.getColumnIndex(Media._ID);
    			int SizeIndex = cursor.getColumnIndex(Media.SIZE);
    			int DataIndex = cursor.getColumnIndex(Media.DATA);
    			int Title = cursor.getColumnIndex(Media.TITLE);
    			int Type = cursor.getColumnIndex(Media.MIME_TYPE);
    			int Name = cursor.getColumnIndex(Media.DISPLAY_NAME);
    			int BucketID = cursor.getColumnIndex(Media.BUCKET_ID);
    			int BucketName = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
    			int DateModifiedIndex = cursor.getColumnIndex(Media.DATE_MODIFIED);
    			int DateAddedIndex = cursor.getColumnIndex(Media.DATE_ADDED);
    			
    			while (cursor.moveToNext())
    			{
    				ret = new VideoInfo();
    				ret.setBucket_id(cursor.getString(BucketID));
    				ret.setBucket_name(cursor.getString(BucketName));
    				ret.setId(cursor.getLong(idIndex));
    				ret.setSize(cursor.getLong(SizeIndex));
    				ret.setDate_modified(readDateModified(cursor,
    						DateModifiedIndex, DateAddedIndex));
    				ret.setDisplay_name(cursor.getString(Name));
    				ret.setMime_type(cursor.getString(Type));
    				ret.setTitle(cursor.getString(Title));
    				ret.setPath(cursor.getString(DataIndex));
    				
        	        String thumbPath = BitmapDecoder.getThumbnailPath(ret.getId());
                    if (thumbPath != null) {
                        ret.setThumb_path(thumbPath);
                    } else {
                    	// The list is created only when a row without a thumbnail turns up, so the
                    	// finally block can skip createThumbnails when it is null.
                    	if(null == NoThumbVideoList)
                    	{
                    		NoThumbVideoList = new Vector<VideoInfo>();
                    	}
                    	NoThumbVideoList.add(ret);
                    }
                    
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		AppLog.Logger.error("VideoDB", ex.toString());
    	}
    	finally
    	{
    		if (cursor != null)
    		{
    			cursor.close();
    		}

    		// Runs in finally after the cursor is released. Thumbnail work is therefore queued
    		// even when mapping threw partway, covering the rows collected before the failure.
    		if (NoThumbVideoList != null && NoThumbVideoList.size() > 0) {
    			AppLog.Logger.debug("VideoDB","isifnothumbwillcreate getVideoInfoByIDList NoThumbVideoList.....");
                createThumbnails(NoThumbVideoList,context);
           }
    	}
    	return ret;
    }
	
	    //according date_modified to load 100 items every time.
    	public final ArrayList<VideoInfo> getVideoPage(String whereclause, int start_id, Context context)
    	{
    		if (context == null) {
    			return null;
    		}
    		
    		Cursor cursor = null;
    		VideoInfo info = null;
    		ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
    		Vector<VideoInfo> NoThumbVideoList = null;
    		try{
    			// The limit is appended to the sort order, so start_id is a row offset, not a
    			// video id. For example, start_id 200 returns rows 201 to 300 of the sorted
    			// result.
    			cursor = MediaUtil.safeQuery(context, externalUri,null,whereclause,null,"date_modified DESC limit "+ start_id +",100");
            if(cursor==null){
                return result;
            }
	    	int id_index = 0;
	    	int date_modified_index = 0;
	    	int date_added_index = 0;
	    	int display_name_index = 0;
	    	int mime_type_index = 0;
	    	int size_index = 0;
	    	int title_index = 0;
	    	int bucket_id_index = 0;
	    	int bucket_data_index = 0;
	    	int duration_index = 0;
	    	int path_index = 0;
	    	long date_modified = 0;
	    	long id = 0;
	            if(cursor!= null && cursor.getCount() > 0)
	            {  	
	            		NoThumbVideoList = new Vector<VideoInfo>();
	                    	            	
	            		id_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
	            		date_modified_index  = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
	            		date_added_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED);
	            		path_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
	            		display_name_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
	            		mime_type_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
	            		size_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
	            		title_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
	            		bucket_id_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
	            		bucket_data_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
	            		duration_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
	            		
	                    while(cursor.moveToNext())
	                    {               	
	                    	id =  cursor.getLong(id_index);
	                    	date_modified = readDateModified(cursor, date_modified_index, date_added_index);
	                    	info = new VideoInfo();
	    	                info.setPath(cursor.getString(path_index));
	                        info.setId(id);
	                        info.setDate_modified(date_modified);
	                        info.setBucket_id(cursor.getString(bucket_id_index));
	                        info.setBucket_name(cursor.getString(bucket_data_index));
	                        info.setDisplay_name(cursor.getString(display_name_index));
	                        info.setSize(cursor.getLong(size_index));
	                        info.setDuration(cursor.getLong(duration_index));
	                        // The thumbnail path comes from VideoDBManager here, while the other
	                        // queries in this class use BitmapDecoder.
	                        String thumbPath = VideoDBManager.getThumbnailPath(id);
	                        if (thumbPath != null) {
	                            info.setThumb_path(thumbPath);
	                        } else {
	                        	NoThumbVideoList.add(info);
	                        	AppLog.Logger.debug("VideoDB","NoThumbVideoList add info id =....." + info.getId());
	                        }
	                        result.add(info);
	                    }
	            }
    		}
    		catch(Exception ex)
    	    {
    	    	AppLog.Logger.error("VideoDB", ex.toString());
    	    }
        	finally
        	{
        		if(cursor!=null)
        		{
        			cursor.close();
        		}
        		
        		if(NoThumbVideoList != null && NoThumbVideoList.size() > 0){
        			createThumbnails(NoThumbVideoList,context);
        		}
        	}
    		
        	return result;
        }

		/**
		 * Runs a caller-supplied selection and returns fully mapped VideoInfo items, each row
		 * included whether or not it has a thumbnail. Only when isifnothumbwillcreate is true are
		 * rows without a thumbnail queued for creation after the cursor closes. It returns null
		 * only for a null context, and the rows gathered so far on an exception.
		 */
		public final ArrayList<VideoInfo> queryVideoList(String[] selectionArgs,
				String where, boolean isifnothumbwillcreate, Context context) {

			if (context == null) {
				return null;
			}

			Cursor cursor = null;
			VideoInfo info = null;
			ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
			Vector<VideoInfo> NoThumbVideoList = null;
			try {
				cursor = MediaUtil.safeQuery(context, externalUri, null, where,
						selectionArgs, null);
				if (cursor == null) {
					return result;
				}
				if (cursor != null && cursor.getCount() > 0) {
					NoThumbVideoList = new Vector<VideoInfo>();
					int idIndex = cursor.getColumnIndex(Media._ID);
					int SizeIndex = cursor.getColumnIndex(Media.SIZE);
					int DataIndex = cursor.getColumnIndex(Media.DATA);
					int Title = cursor.getColumnIndex(Media.TITLE);
					int Type = cursor.getColumnIndex(Media.MIME_TYPE);
					int Name = cursor.getColumnIndex(Media.DISPLAY_NAME);
					int BucketID = cursor.getColumnIndex(Media.BUCKET_ID);
					int BucketName = cursor
							.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
					int DateModifiedIndex = cursor
							.getColumnIndex(Media.DATE_MODIFIED);
					int DateAddedIndex = cursor
							.getColumnIndex(Media.DATE_ADDED);

					while (cursor.moveToNext()) {
						info = new VideoInfo();
						info.setBucket_id(cursor.getString(BucketID));
						info.setBucket_name(cursor.getString(BucketName));
						info.setId(cursor.getLong(idIndex));
						info.setSize(cursor.getLong(SizeIndex));
						info.setDate_modified(readDateModified(cursor,
								DateModifiedIndex, DateAddedIndex));
						info.setDisplay_name(cursor.getString(Name));
						info.setMime_type(cursor.getString(Type));
						info.setTitle(cursor.getString(Title));
						info.setPath(cursor.getString(DataIndex));

						String thumbPath = BitmapDecoder.getThumbnailPath(info.getId());
						if (thumbPath != null) {
							info.setThumb_path(thumbPath);
						} else {
							// With the flag false the list stays empty, so the finally block skips
							// createThumbnails. The debug line below is logged either way.
							if (isifnothumbwillcreate) {
								NoThumbVideoList.add(info);
							}
							AppLog.Logger.debug("VideoDB","NoThumbVideoList add info id =....."
											+ info.getId());
						}

						result.add(info);
					}
				}
			} catch (Exception ex) {
				AppLog.Logger.error("VideoDB", ex.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (NoThumbVideoList != null && NoThumbVideoList.size() > 0) {
					createThumbnails(NoThumbVideoList, context);
				}
			}

			return result;
		}
};
