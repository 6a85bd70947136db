/*
 * Routes numbered image requests that arrive on a socket to a new ImageManager per call. Channels
 * that pass this adapter as listener can be answered through onResult, which turns the result into
 * JSON text, sends it with CommonFun.sendStringMessage and then closes the socket. One lazily
 * created instance is shared by all callers.
 */
package com.drarivik.export_jar.adapter;

import android.content.Context;

import com.drarivik.export_jar.datamanager.ImageManager;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImageAdapter implements DataManager.HandleDataListener{
	private static ImageAdapter instance = null;
	/**
	 * Synchronized, so two threads making the first call at the same time still create only one
	 * instance.
	 */
	public static synchronized ImageAdapter getInstance(){
		if(instance == null){
			instance = new ImageAdapter();
		}
		return instance;
	}

	/**
	 * Only channels 1, 2, 3, 4 and 6 pass this adapter as listener; 0, 5 and 7 to 11 pass null.
	 * Channels 2 and 7 to 11 also drop the params. Unknown channels do nothing, and the method
	 * always returns false.
	 */
	public final boolean dispatch(Context context, Object params, Socket socket,
			int channelId, int invokeId) {
		switch (channelId) {
		case 0:
			new ImageManager().handleData(context, null, params, socket,
					channelId, invokeId);
			break;
		case 1:
			new ImageManager().handleData(context, this, params, socket,
					channelId, invokeId);
			break;
		case 2:
			new ImageManager().handleData(context, this, null, socket,
					channelId, invokeId);
			break;
		case 3:
			new ImageManager().handleData(context, this, params,
					socket, channelId, invokeId);
			break;
		case 4:
			new ImageManager().handleData(context, this, params,
					socket, channelId, invokeId);
			break;
		case 5:
			new ImageManager().handleData(context, null, params, socket,
					channelId, invokeId);
			break;
		case 6:
			new ImageManager().handleData(context, this, params, socket,
					channelId, invokeId);
			break;
		case 7:
			new ImageManager().handleData(context, null, null, socket,
					channelId, invokeId);
			break;
		case 8:
			new ImageManager().handleData(context, null, null, socket,
					channelId, invokeId);
			break;
        case 9:
            new ImageManager().handleData(context, null, null, socket,
                    channelId, invokeId);
            break;
        case 10:
            new ImageManager().handleData(context, null, null, socket,
                    channelId, invokeId);
            break;
        case 11:
            new ImageManager().handleData(context, null, null, socket,
                    channelId, invokeId);
            break;
		default:
			break;
	}
		return false;
	}
	@Override
	public final void onResult(int channelId, int invokeId,
			Object result, Socket socket) {
		try {
			switch (channelId) {
			// A null or non-JSONObject result throws here; the catch below logs it and nothing is
			// sent.
			case 2:
				CommonFun.sendStringMessage(invokeId, ((JSONObject) result)
						.toString());
				break;
			case 3:
				JSONObject jObjComplete = (JSONObject) result;
				if (jObjComplete!=null) {
					// bucket_type is read before anything is sent, so a result without it throws
					// and sends nothing. For {"bucket_type":1,...} two messages go out on
					// invokeId: the result itself, then {"image_list_by_date":[],"bucket_type":1}.
					long bucketType = jObjComplete.getLong("bucket_type");
					CommonFun.sendStringMessage(invokeId, jObjComplete.toString());
					JSONObject jObjCompletejj = new JSONObject();
					JSONArray jarray = new JSONArray();
					jObjCompletejj.put("image_list_by_date", jarray);
					jObjCompletejj.put("bucket_type", bucketType);
					CommonFun.sendStringMessage(invokeId, jObjCompletejj.toString());
				}
				break;
			case 4:
				ArrayList<ImageInfo> imageInfoList = (ArrayList<ImageInfo>) result;
				if (imageInfoList != null) {
					JSONObject jObjImgMeta = new JSONObject();
					JSONArray jarrayImgMeta = new JSONArray();
					// put runs on each pass but stores the same array under the same key, so the
					// effect is one key. An empty list never runs put and sends "{}".
					for (int i = 0; i < imageInfoList.size(); i++) {
						ImageInfo imageInfo = imageInfoList.get(i);
						jarrayImgMeta.put(imageInfo.ToJson());
						jObjImgMeta.put("image_info_list", jarrayImgMeta);
					}
					Logger.log("ThumbnailFactoryrun",
							"PC_GET_IMAGEINFO result:" + jObjImgMeta.toString());
					// This reply uses the fixed id 24578, not the caller's invokeId.
					CommonFun.sendStringMessage(24578, jObjImgMeta.toString());
				}
				break;
			case 6:
				JSONObject jObject = (JSONObject) result;
				Logger.log("PC_GET_IMAGELIST_FORM_OTHERBUCKET", jObject.toString());
				if (jObject!=null) {
					// Same two-message pattern as channel 3, with an empty image_list_by_bucket as
					// the second message and bucket_type read as int.
					int bucket_type = jObject.getInt("bucket_type");
					CommonFun.sendStringMessage(invokeId, jObject.toString());
					JSONObject journalObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					journalObject.put("image_list_by_bucket", jsonArray);
					journalObject.put("bucket_type", bucket_type);
					CommonFun.sendStringMessage(invokeId, journalObject.toString());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {			
			// Any exception, including a failed cast, is logged and swallowed, so the caller never
			// sees it.
			Logger.log(ImageAdapter.class.getSimpleName(), e.toString());
		}finally{
			// The finally block closes the socket on every path, whether a message was sent,
			// nothing matched or an exception was caught. Each onResult call therefore ends its
			// connection.
			if (socket != null) {

				try {
					socket.close();
					Logger.log(ImageAdapter.class.getSimpleName(), "ImageAdapter test socket connetct state!");
					Logger.log(ImageAdapter.class.getSimpleName(), "ImageAdapter mSocket.isClosed:"+socket.isClosed()+" isConnected\uff1a"+socket.isConnected());
				} catch (IOException e) {
					Logger.log(ImageAdapter.class.getSimpleName(), e.toString());
				}
			}
		}
	}
}
