/*
 * Routes numbered video requests from a socket connection to a new VideoDBManager per call. For
 * channels that pass this adapter as listener, onResult sends the result as JSON through
 * CommonFun.sendStringMessage and then closes the socket. The reply formats mirror the image
 * adapter, keys included.
 */
package com.drarivik.export_jar.adapter;

import android.content.Context;

import com.drarivik.export_jar.datamanager.VideoDBManager;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoAdapter implements DataManager.HandleDataListener{
private static VideoAdapter instance;
	
	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized VideoAdapter getInstance(){
		if(instance == null){
			instance = new VideoAdapter();
		}
		return instance;
	}
	/**
	 * Params (the request's JSON) are passed on to channels 0 (delete) and 1 (add). Channels 0-4, 6
	 * and 12 pass this adapter as listener and so reach onResult. Channels 5 and 7-11 pass null.
	 * Unknown channels do nothing. Always returns false.
	 */
	public final boolean dispatch(Context context, Object params, Socket socket, int channelId, int invokeId) {
		switch (channelId) {
		case 0:
			new VideoDBManager().handleData(context, this, params, socket, channelId, invokeId);
			break;
		case 1:
			new VideoDBManager().handleData(context, this, params, socket, channelId, invokeId);
			break;
		case 2:
			new VideoDBManager().handleData(context, this, null, socket, channelId, invokeId);
			break;
		case 3:
			new VideoDBManager().handleData(context, this, null, socket, channelId, invokeId);
			break;
		case 4:
			new VideoDBManager().handleData(context, this, null, socket, channelId, invokeId);
			break;
		case 5:
			new VideoDBManager().handleData(context, null, null, socket, channelId, invokeId);
			break;
		case 6:
			new VideoDBManager().handleData(context, this, null, socket, channelId, invokeId);
			break;
		case 7:
			new VideoDBManager().handleData(context, null, null, socket, channelId, invokeId);
			break;
		case 8:
			new VideoDBManager().handleData(context, null, null, socket, channelId, invokeId);
			break;
		case 9:
			new VideoDBManager().handleData(context, null, null, socket, channelId, invokeId);
			break;
		case 10:
			new VideoDBManager().handleData(context, null, null, socket, channelId, invokeId);
			break;
		case 11:
			new VideoDBManager().handleData(context, null, null, socket, channelId, invokeId);
			break;
		// Channel 12, like channels 0 and 1, reaches onResult but has no case there, so only the
		// socket close happens.
		case 12:
			new VideoDBManager().handleData(context, this, null, socket, channelId, invokeId);
			break;
		default:
			break;
	}
		return false;
	}
	@Override
	public final void onResult(int channelId, int invokeId, Object result, Socket socket) {
		try {
			switch (channelId) {
			// A null or non-JSONObject result throws; the catch logs it and nothing is sent.
			case 2:
				CommonFun.sendStringMessage(invokeId, ((JSONObject) result).toString());
				break;
			case 3:
				JSONObject jj = (JSONObject) result;
				if (jj!=null) {
					// A missing bucket_type throws before the first send, so no message goes out.
					// For {"bucket_type":2,...} the reply is the result and then
					// {"image_list_by_date":[],"bucket_type":2}, both on invokeId.
					long bucketType = jj.getLong("bucket_type");
					CommonFun.sendStringMessage(invokeId, jj.toString());
					JSONObject j = new JSONObject();
					JSONArray jarray = new JSONArray();
					j.put("image_list_by_date", jarray);
					j.put("bucket_type", bucketType);
					CommonFun.sendStringMessage(invokeId, j.toString());
				}
				break;
			case 4:
				ArrayList<VideoInfo> videoInfoList = (ArrayList<VideoInfo>) result;
				if (videoInfoList != null) {
					JSONObject jObjImgMeta = new JSONObject();
					JSONArray jarrayFootball = new JSONArray();
					// Every pass stores the same array under "image_list_by_info"'s key
					// "image_list_by_info" is not used here; the key is "image_info_list". An
					// empty list leaves the object as "{}".
					for (int i = 0; i < videoInfoList.size(); i++) {
						VideoInfo videoInfo = videoInfoList.get(i);
						jarrayFootball.put(videoInfo.ToJson());
						jObjImgMeta.put("image_info_list", jarrayFootball);
					}
					Logger.log("ThumbnailFactoryrun",
							"PC_GET_IMAGEINFO result:" + jObjImgMeta.toString());
					// Sent under the fixed id 24578 instead of invokeId.
					CommonFun.sendStringMessage(24578,
							jObjImgMeta.toString());
				}
				break;
			case 6:
				JSONObject jObject = (JSONObject) result;
				Logger.log("PC_GET_IMAGELIST_FORM_OTHERBUCKET", jObject.toString());
				if (jObject!=null) {
					// bucket_type is read as int here but as long on channel 3. The second message
					// carries an empty image_list_by_bucket.
					int bucket_type = jObject.getInt("bucket_type");
					CommonFun.sendStringMessage(invokeId, jObject
							.toString());
					
					
					JSONObject journalObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					journalObject.put("image_list_by_bucket", jsonArray);
					journalObject.put("bucket_type", bucket_type);
					CommonFun.sendStringMessage(invokeId,journalObject.toString());
				}
				
				break;
			default:
				break;
			}
		} catch (Exception e) {			
			// Exceptions are logged and not rethrown, so the finally block always runs its close.
			Logger.log(VideoAdapter.class.getSimpleName(), e.toString());
		}finally{
			// Closes without checking isClosed first; java.net.Socket.close does nothing on an
			// already closed socket. Every onResult call ends its connection.
			if (socket != null) {

				try {
					socket.close();
					Logger.log(VideoAdapter.class.getSimpleName(), "ImageAdapter test socket connetct state!");
					Logger.log(VideoAdapter.class.getSimpleName(), "ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected\uff1a"+socket.isConnected());
				} catch (IOException e) {
					Logger.log(VideoAdapter.class.getSimpleName(), e.toString());
				}
			}
		}

	
	}


}
