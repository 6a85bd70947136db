/*
 * Produces a thumbnail for a queued VideoInfo and pushes the outcome to the PC through
 * PushMessages.pushVideoThumbnail, with result 0 (done), 1 (no video path), 2 (bitmap not created)
 * or 3 (thumbnail row not saved, or an exception). For a known media id, it first looks for an
 * existing thumbnail row; if that file exists, it reports 0 at once. Otherwise it fills in a
 * missing path from the media store and renders a MINI_KIND bitmap. It inserts a video row when
 * there is no id, inserts or updates the thumbnail row, then writes the JPEG through that row's
 * stream and broadcasts the thumbnail path. Every provider call goes through the context captured
 * by startWorker.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Debug;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.ShouJiKongService.server.v2.stub.db.SdcardPath;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoThumbnailFactory extends BaseQueueManager{
	private static VideoThumbnailFactory instance = null;
	
	/**
	 * The Context from the first call is kept for good, and later arguments are ignored.
	 */
	public static final VideoThumbnailFactory startWorker(Context ctx){
		if (instance == null) {
			synchronized (VideoThumbnailFactory.class) {
				if (instance == null) {
					instance = new VideoThumbnailFactory(ctx);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Used for all queries, inserts and broadcasts; the ctx parameter of doAction2 is not read.
	 */
	private Context context = null;
	
	private VideoThumbnailFactory(Context ctx){
		super();
		this.context = ctx;
	}
	
	/**
	 * 为所添加的视频文件生成缩略图文件
	 * data对象应该为VideoInfo对象
	 */
	@Override
	public final boolean doAction2(Object data,Context ctx){
		//detect error
		if(data == null){
			return false;
		}
		else if(!(data instanceof VideoInfo)){
			return false;
		}
		else if( (((VideoInfo)data).getPath()==null) && (((VideoInfo)data).getId()<=0) ){
			//当视频文件的地址和对应的文件的ID均无效的时候
			return false;
		}
		//get more info for this video
		Bitmap bitmap = null;
		OutputStream thumbFileOutput = null;
		// Assigned whenever a result is built, so the catch block below uses it to tell whether a
		// result was already pushed.
		JSONObject resultJson = null;
		String thumbnailPath = null;
		try{
			String videoPath = ((VideoInfo)data).getPath();
			String thumbnailPathExt = ((VideoInfo)data).getThumb_path();
			long videoId = ((VideoInfo)data).getId();
			// The existing-thumbnail lookup needs a media id, since it matches on VIDEO_ID, and it
			// is skipped when a thumb path is already known.
			if(videoId > 0){
				//获取ID对应的缩略图信息，并且填充VideoInfo数据
				if(thumbnailPathExt == null){
					if(data!=null && ((VideoInfo)data).getId() >0 && this.context !=null ){
						Cursor cursor =null;
						try{
							Uri videosUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI; //查询的内容提供者
							String projection[] = {MediaStore.Video.Thumbnails._ID,//缩略图文件ID
									MediaStore.Video.Thumbnails.VIDEO_ID,//视频文件Id
									MediaStore.Video.Thumbnails.DATA,//缩略图的路径
									MediaStore.Video.Thumbnails.WIDTH,//缩略图的宽度
									MediaStore.Video.Thumbnails.HEIGHT//缩略图的高度
									};
							String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";//匹配列名为VIDEO_ID值为videoId的结果
		            		String[] selectionArgs = new String[] { String.valueOf(((VideoInfo)data).getId()) };//视频文件ID
		            		cursor = context.getContentResolver().query(videosUri, projection, selection, selectionArgs, null);
		            		// Only the first matching row is read, and its thumbnail id is kept so
		            		// that saveThumbnailRecord can update that row instead of inserting.
		            		if (cursor!=null && cursor.getCount() > 0 && cursor.moveToFirst() ) 
		            		{//存在有效的信息
		            			//获取所需字段的值
		            			((VideoInfo)data).setThumbnailId(cursor.getLong(0));
		            			((VideoInfo)data).setThumb_path(cursor.getString(2));
		            			((VideoInfo)data).setThumbnailWidth(cursor.getInt(3));
		            			((VideoInfo)data).setThumbnailHeight(cursor.getInt(4));
		            		}
						}catch(Exception e){
							LogUtils.Logger.logException("VideoThumbnailFactory", e);
						}finally{
							//Free Resource
							if(cursor!=null){
								try{
									cursor.close();
								}catch(Exception e2){
									//do nothing
								}
							}
						}
					}
				}
			}
			//填充反馈消息
			thumbnailPath = ((VideoInfo)data).getThumb_path();
			// A thumbnail file that already exists is reported with 0 and is not regenerated. A
			// recorded path whose file is gone is cleared, so that a new thumbnail gets made.
			if(thumbnailPath != null){//获得了缩略图地址
				File file = new File(thumbnailPath);
				if(file.exists()){
					resultJson = this.buildResultJson((VideoInfo)data, 0);
					if(resultJson != null){
						PushMessages.pushVideoThumbnail(resultJson);//推送生成缩略图的结果
						return true;
					}
					return false;
				}
				else{
					((VideoInfo)data).setThumb_path(null);
				}
			}
			// A video with an id but no path is already in the media store, so its path and
			// details are read back by _ID.
			if( (videoPath==null) && (videoId > 0) ){
				//说明处理的这个视频文件是存在于手机中的，我们需要获取视频的详细信息用以后面的缩略图生成工作
				this.refreshVideoInfo((VideoInfo)data);
				videoPath = ((VideoInfo)data).getPath();
			}
		
			// Result 1: no path could be found for the video, so no thumbnail can be made.
			if(videoPath == null){
				resultJson = this.buildResultJson((VideoInfo)data, 1);
				if(resultJson != null){
					PushMessages.pushVideoThumbnail(resultJson);
				}
				return false;
			}
			
	    	//缩略图的生成操作
	    	Thread.sleep(5);
	    	Debug.startNativeTracing();
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Video.Thumbnails.MINI_KIND);
			Debug.stopNativeTracing();
			
			// Result 2: ThumbnailUtils could not decode a frame from the file.
			if(bitmap == null){
				resultJson = this.buildResultJson((VideoInfo)data, 2);
				if(resultJson != null){
					PushMessages.pushVideoThumbnail(resultJson);
				}
				return false;
			}
			Thread.sleep(5);
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			//将bitmap的信息存入到调用该方法的对应VideoInfo中
			((VideoInfo)data).setThumbnailWidth(bitmapWidth);
			((VideoInfo)data).setThumbnailHeight(bitmapHeight);
			//save this thumbnail to android media storage
			//在数据库中插入视频文件的相关信息
			Uri uri = null;
			// A video with no id is inserted as a new media row from the VideoInfo fields, and its
			// id is parsed from the returned URI; for example, a URI ending in /42 gives 42. If
			// the insert fails, the id stays at 0 or below, no thumbnail row is saved, and result
			// 3 is pushed.
			if(videoId <=0){
				Uri newUri = this.insertVideoRecord((VideoInfo)data);
				if(newUri != null){
					videoId = ContentUris.parseId(newUri);
					((VideoInfo)data).setId(videoId);
				}
			}
			if(videoId > 0){
				//向数据库插入缩略图的相关信息
				uri = this.saveThumbnailRecord((VideoInfo)data);
			}
			Thread.sleep(5);
			if(uri == null){
				resultJson = this.buildResultJson((VideoInfo)data, 3);
			}
			else{
				//日志
				LogUtils.Logger.debug("VideoThumbnailFactory", "doAction() uri = "+uri.toString());
				//将生成的Bitmap以JPEG格式写入uri对应的文件流里
				thumbFileOutput = context.getContentResolver().openOutputStream(uri);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, thumbFileOutput);
				thumbnailPath = MediaUtil.queryDataPath(context, uri);
				//将得到的缩略图的绝对路径合并到地址为VideoInfo对应的文件中
				((VideoInfo)data).setThumb_path(thumbnailPath);
				resultJson = this.buildResultJson((VideoInfo)data, 0);
			}
			if(resultJson != null){
				PushMessages.pushVideoThumbnail(resultJson);
			}
			
			//添加通知
			if(thumbnailPath != null){
				if(data != null && ((VideoInfo)data).getPath() != null
						&& ((VideoInfo)data).getThumb_path() != null && context != null){
					Intent intent = new Intent("com.drarivik.sjk.videothumbnail");
					intent.putExtra("media_path", ((VideoInfo)data).getPath());
					intent.putExtra("media_thumbnail", ((VideoInfo)data).getThumb_path());
					context.sendBroadcast(intent);
					LogUtils.Logger.debug("VideoThumbnailFactory", "notifyApkThumbnail() intent = " + intent.toString());
				}
				else{
					LogUtils.Logger.debug("VideoThumbnailFactory", "notifyApkThumbnail() null return");
				}
			}
			Thread.sleep(50);
		}
		catch(Exception e){
			LogUtils.Logger.logException("VideoThumbnailFactory", e);
			// Nothing was pushed yet, e.g. the thumbnail row could not be opened: result 3 is
			// reported so that the PC still gets an answer for this video.
			if(resultJson == null){
				resultJson = this.buildResultJson((VideoInfo)data, 3);
				if(resultJson != null){
					PushMessages.pushVideoThumbnail(resultJson);
				}
			}
			return false;
		}
		finally{
			//Free Resource
			if(bitmap != null){
				try{
					bitmap.recycle();
				}
				catch(Exception e2){
					//do nothing
				}
			}
			if(thumbFileOutput!=null){
				try{
					thumbFileOutput.close();
				}
				catch(IOException e2)
				{
					//do nothing
				}
			}
		}
		// Also reached after result 3 was pushed for a missing thumbnail row, so true means no
		// exception occurred, not that a thumbnail was saved.
		return true;
	}

	/**
	 * Returns null for a null vinfo or a JSONException. A missing thumbnail path or PC id is sent
	 * as an empty string, and width and height go out exactly as stored, even when no bitmap was
	 * made.
	 */
	private static JSONObject buildResultJson(VideoInfo vinfo,int errorCode){
		JSONObject r = null;
		if(vinfo != null){
			try{
				JSONObject data = new JSONObject();
				if(vinfo.getThumb_path() == null){
					data.put("thumbnail_path", "");
				}
				else{
					data.put("thumbnail_path", SdcardPath.toSdcard0Path(vinfo.getThumb_path()) );
				}
				data.put("video_file_path", SdcardPath.toSdcard0Path( vinfo.getPath() ) );
				data.put("id",String.valueOf(vinfo.getId())	);
				data.put("width",vinfo.getThumbnailWidth());
				data.put("height",vinfo.getThumbnailHeight());
				//pc端下发命令时携带的电脑端的唯一标识
				if(vinfo.getPcId() != null){
					data.put( "persudo_id", vinfo.getPcId()	);
				}
				else{
					data.put( "persudo_id", "" );
				}
				data.put("result",errorCode);
				r = JsonResults.buildResultWithData(true, data);
			}
			catch(JSONException e){
				LogUtils.Logger.logException("VideoThumbnailFactory",e);
			}
		}
		return r;
	}
	/*
	 * 根据视频文件Id刷新视频基本信息
	 */
	private VideoInfo refreshVideoInfo(VideoInfo vinfo){
		if(vinfo == null){
			return null;
		}
		if(this.context == null){
			return null;
		}
		Cursor cursor=null;
		try{
			/*
			 * 下面的代码是通过视频文件的Id，查询出具体的视频文件的详细信息，以填充VideoInfo对象
			 */
			Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; //查询的内容提供者
			String projection[] = {MediaStore.Video.Media._ID,//视频文件Id
					MediaStore.Video.Media.DATA,//视频路径
					MediaStore.Video.Media.DISPLAY_NAME,//视频文件名称
					MediaStore.Video.Media.SIZE,//视频文件的大小
					MediaStore.Video.Media.MIME_TYPE,//视频文件的类型
					MediaStore.Video.Media.DATE_ADDED,//视频文件添加的时间
					MediaStore.Video.Media.DATE_MODIFIED,//视频文件修改的时间
					MediaStore.Video.Media.DURATION,//视频文件的时长
					MediaStore.Video.Media.RESOLUTION //视频文件的分辨率
					};
			String selection = MediaStore.Video.Media._ID + "=?";//匹配列名为_ID值为videoId的结果
    		String[] selectionArgs = new String[] { String.valueOf(vinfo.getId()) };//视频文件ID
    		cursor = context.getContentResolver().query(videosUri, projection, selection, selectionArgs, null);
    		if (cursor!=null && cursor.getCount() > 0 && cursor.moveToFirst() ) {//存在有效的信息
    			//获取所需字段的值
    			vinfo.setId(cursor.getLong(0));//视频文件Id
    			vinfo.setPath(cursor.getString(1));//视频文件路径
    			vinfo.setDisplay_name(cursor.getString(2));//视频文件名称
    			vinfo.setSize(cursor.getLong(3));//视频文件大小
    			vinfo.setMime_type(cursor.getString(4));//类型
    			vinfo.setDate_added(cursor.getLong(5));//添加时间
	    		vinfo.setDate_modified(cursor.getLong(6));//视频文件修改的时间
	    		vinfo.setDuration(cursor.getLong(7));//视频文件的时长
				vinfo.setResolution(cursor.getString(8));//视频的分辨率
	    		}
		}
		catch(Exception e){
			LogUtils.Logger.logException("VideoThumbnailFactory", e);
		}
		finally{
			//Free Resource
			if(cursor!=null){
				try{
					cursor.close();
				}catch(Exception e){
					//do nothing
				}
			}
		}
		return vinfo;
	}
	
    /*
     * 向数据库插入视频文件的相关信息
     */
    private Uri insertVideoRecord(VideoInfo data){
    	Uri newUri = null; 
    	if(data != null){
    		try{
    			Uri uri  = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    			ContentValues values = new ContentValues();
        		values.put(MediaStore.Video.Media.DATA, data.getPath());//文件路径
        		values.put(MediaStore.Video.Media.SIZE, data.getSize());//文件大小
        		values.put(MediaStore.Video.Media.DISPLAY_NAME, data.getDisplay_name());//文件名称
        		values.put(MediaStore.Video.Media.MIME_TYPE, data.getMime_type());//文件类型
        		values.put(MediaStore.Video.Media.DATE_ADDED, data.getDate_added());//文件添加的时间
        		values.put(MediaStore.Video.Media.DATE_MODIFIED, data.getDate_modified());//文件修改的时间
        		values.put(MediaStore.Video.Media.DURATION,data.getDuration());//视频时长
        		values.put(MediaStore.Video.Media.RESOLUTION,data.getResolution());//视频分辨率
        		newUri = context.getContentResolver().insert(uri, values); // 存储信息
    		}
    		catch(Exception e){
    			LogUtils.Logger.logException("VideoThumbnailFactory", e);
    		}
    	}
		return newUri;
    }  
    
    /**
     * 向数据库插入或更新缩略图的相关信息
     */
    private Uri saveThumbnailRecord(VideoInfo data){
    	Uri newUri = null;
    	if(data != null){
    		try{
    			Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    			ContentValues values = new ContentValues();
    			values.put(MediaStore.Video.Thumbnails.VIDEO_ID, data.getId());//视频文件的id
    			values.put(MediaStore.Video.Thumbnails.WIDTH, data.getThumbnailWidth());//缩略图的宽度
    			values.put(MediaStore.Video.Thumbnails.HEIGHT, data.getThumbnailHeight());//缩略图的高度
    			// KIND is set to MINI_KIND to match the kind passed to createVideoThumbnail.
    			values.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
    			long thumbnailId = data.getThumbnailId();
    			if(thumbnailId > 0){//说明原来的记录中已经存在该视频的缩略图信息
    				String selection = MediaStore.Video.Thumbnails._ID+"=?";
    				String[] selectionArgs = new String[] { String.valueOf(thumbnailId) };//缩略图ID
    				context.getContentResolver().update(uri, values, selection, selectionArgs);
    				newUri = ContentUris.withAppendedId(uri,thumbnailId);
    			}else{//原本不存在该视频的缩略图信息
    				newUri = context.getContentResolver().insert(uri, values); // 存储信息
    			}
    		}
    		catch(Exception e){
    			LogUtils.Logger.logException("VideoThumbnailFactory", e);
    		}
    	}
		return newUri;
    }

}
