/*
 * Handles one queued VideoInfo for a video added from the PC side. It locates the file on disk,
 * retrying for a while, then looks up the file's media store row by its exact path. If a row
 * exists, it fills the video's details from that row. If no row exists, it asks
 * VideoScannerManager to scan the file and pushes nothing here. In every other outcome it pushes a
 * JSON result through PushMessages, and it also broadcasts an add intent when the row was found.
 * doAction2 is the override from BaseQueueManager, and it relies on resolveVideoPath and then
 * findVideoId, in that order.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.data.VideoDB;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.ShouJiKongService.server.v2.stub.db.SdcardPath;
import com.drarivik.ShouJiKongService.server.v2.stub.db.VideoManager;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.LogUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 添加视频，检查ContentProvider中是否存在了新添加的这个视频信息
 */
public class AddVideoManager extends BaseQueueManager {

	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully
	 * constructed object to other threads.
	 */
	private static volatile AddVideoManager instance = null;
	
	private final String logTag = "AddVideoManager";
	
	public static final AddVideoManager getInstance(){
		if(instance == null){
			synchronized (AddVideoManager.class) {
				if(instance == null){
					instance = new AddVideoManager();
				}
			}
		}
		return instance;
	}
	private AddVideoManager(){
		super();
	}
	

	/**
	 * Returns true whenever processing reaches the end without an exception, whatever errorCode
	 * was reported. Returns false for null arguments, a non-VideoInfo, a null path, or any caught
	 * exception.
	 */
	@Override
	public final boolean doAction2(Object data, Context ctx) {
		if( (data!=null) && (ctx !=null) ){
			if(data instanceof VideoInfo){
				VideoInfo d = ((VideoInfo)data);
				String original_path = d.getPath();
				String original_filename = d.getDisplay_name();
				String videoPath = null;
				// Every branch below overwrites this with 0 (row found), 1 (scan requested) or 2
				// (file not found), so -1 is never pushed.
				int errorCode = -1;
				boolean needNotifyAdd = false;
				if(original_path!=null){
					try{
						// Can block for about two seconds when the file never appears, because
						// resolveVideoPath sleeps 500 ms between its retries.
						videoPath = resolveVideoPath(original_path, original_filename);
						if( videoPath!=null )
						{
							//重新设置路径
							d.setPath(videoPath);
						}
						if( videoPath!=null ){
							if( (new File(videoPath)).exists() ){//文件存在
								//利用新文件的path，找到数据库中的ID
								File newcreate_file = new File(videoPath);
								// The size is taken from the file on disk before the lookup, so it
								// is set even when no media store row exists yet.
								d.setSize(newcreate_file.length());
								// Matches on the exact DATA column, so this depends on the
								// resolved path having been stored into d just above.
								long videoId = findVideoId(ctx, d);
								if(videoId > 0){
									errorCode = 0;
									Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,videoId);
									VideoDB.getInstance().fillVideoInfo(ctx, d, uri);
									needNotifyAdd = true;
								}
								else{
									//原生ContentProvider没有扫描到该文件，请求扫描
									errorCode = 1;//需扫描
									// Code 1 skips the push below, which leaves the PC's answer to
									// the scan path.
									VideoScannerManager.getInstance(ctx).requestScan(d);
								}
							}
							else{
								LogUtils.Logger.debug(logTag, "doaction() no file 1");
								errorCode = 2;//失败
							}
						}
						else{
							LogUtils.Logger.debug(logTag, "doaction() no file 2");
							errorCode = 2;//失败
						}
					
						// Short sleeps around the push and broadcast pace the queue worker.
						Thread.sleep(5);
						//发送通知
						if(errorCode != 1){
							JSONObject data2 = new JSONObject();
							data2.put("result", errorCode);
							data2.put("persudo_id",d.getPcId());
							data2.put("id", String.valueOf(d.getId()));
							// Paths are rewritten by SdcardPath.toSdcard0Path before being sent to
							// the PC.
							data2.put("video_file_path", SdcardPath.toSdcard0Path( d.getPath() ) );
							data2.put("display_name", d.getDisplay_name());
							data2.put("size", String.valueOf(d.getSize()));
							data2.put("type", d.getMime_type());
							data2.put("date", String.valueOf(d.date_added));
							data2.put("duration", String.valueOf(d.getDuration()));
							data2.put("resolution", d.getResolution());
							data2.put("thumbnail_path", SdcardPath.toSdcard0Path( d.getThumb_path() ) );
							data2.put("isPcPush",1);
							JSONObject temp = JsonResults.buildResultWithData(true, data2);
							LogUtils.Logger.debug(logTag, "addOneVideo() json = " + temp.toString() + " cmd = 4356");
							PushMessages.pushAddVideoResult2(temp);

							// needNotifyAdd is only set in the code 0 branch, so the broadcast
							// goes out only when the media store row was found.
							if(needNotifyAdd && ctx != null && d != null){
								Intent intent = new Intent("com.drarivik.sjk.addvideo");
								intent.putExtra("media_name", d.getDisplay_name());
								intent.putExtra("media_path", d.getPath());
								intent.putExtra("media_size", d.getSize());
								intent.putExtra("media_duration", d.getDuration());
								if(d.getThumb_path() != null){
									intent.putExtra("media_thumbnail", d.getThumb_path());
								}
								intent.putExtra("media_create_time", d.getDate_added());
								intent.putExtra("media_category", "video");
								ctx.sendBroadcast(intent);
								LogUtils.Logger.debug(logTag, "notifyAokAddVideo() sendBroadCast intent = " + intent.toString());
							}
						}
						Thread.sleep(30);
						return true;
					}
					catch(IllegalArgumentException e){
						LogUtils.Logger.logException(logTag, e);
					}
					catch(IllegalStateException e2){
						LogUtils.Logger.logException(logTag, e2);
					}
					catch(Exception e3){
						LogUtils.Logger.logException(logTag, e3);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Makes up to 5 rounds. Each round first tries the given path, then each non-null entry of
	 * VideoManager's sdCardPaths joined with "/video/" and the file name; for example
	 * "/mnt/sdcard" and "a.mp4" give "/mnt/sdcard/video/a.mp4". Once a round succeeds, later
	 * rounds do not sleep, and the result is returned after the loop. Returns null if every round
	 * fails.
	 */
	private static String resolveVideoPath(
			String path,String filename)
	{
		String videoPath = null;
		for(int i=0;i<5;i++){
			if( (path!=null) &&(new File(path)).exists() ){
				videoPath = path;
			}
			if(videoPath == null){
				if( (VideoManager.getInstance().sdCardPaths!=null) && (filename!=null) ){
					int length = VideoManager.getInstance(
							).sdCardPaths.length;
					for(int j=0;j<length;j++)
					{
						String sdcardHeader 
						= VideoManager.getInstance(
								).sdCardPaths[j];
						if(sdcardHeader != null){
							StringBuilder temp=new StringBuilder(sdcardHeader);
							String tail=filename;
							temp.append("/video/"+tail);
							File tempFile = new File(temp.toString());
							if( tempFile.exists() ){
								videoPath = tempFile.getAbsolutePath();
								break;
							}
						}
					}
				}
			}
			/*如果上述查找失败，等待后再次检查*/
			if( (videoPath==null) && (i<4) ){
				try{
					Thread.sleep(500);
				}
				catch(Exception e){
					//do nothing
				}
			}
		}
		return videoPath;
	}
	/*
	 * 根据路径，从ContentProvider中，找到新增文件的Id
	 */
	private static long findVideoId(
			Context ctx, VideoInfo vinfo)
	{
		// -1 means not found, and is returned for null inputs, an empty result or a query error;
		// the caller only accepts ids above 0.
		long videoId = -1;
		if(ctx!=null &&(vinfo!=null) && (vinfo.getPath()!=null) )
		{
			String path = vinfo.getPath();
			
			Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String projection[] = {MediaStore.Video.Media._ID,//视频文件Id
					MediaStore.Video.Media.DATA,//视频文件路径
			};
			String selection = MediaStore.Video.Media.DATA + "=?";//匹配列名为视频文件路径值为path的结果
    		String[] selectionArgs = new String[] { path
    				};
    		Cursor cursor = null;
    		try{
	    		cursor = ctx.getContentResolver(
						).query(videosUri,
								projection, 
								selection, 
								selectionArgs,
								null);
	    		// If several rows share the path, the first row's _ID is used.
	    		if (cursor!=null && cursor.getCount() > 0 && cursor.moveToFirst() ) {//存在有效的信息
	    			//获取所需字段的值
	    			videoId = cursor.getLong(0);//视频文件Id
	    		}
    		}
    		catch(Exception e){
    			LogUtils.Logger.logException("AddVideoManager", e);
    			videoId = -1;
    		}
    		finally{
    			if(cursor != null){
    				try{
    					cursor.close();
    				}
    				catch(Exception e){
    					//do nothing
    				}
    			}
    		}
		}
		return videoId;
	}
}
